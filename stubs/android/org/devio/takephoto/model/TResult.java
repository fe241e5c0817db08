/*
 * Stand-in for TakePhoto's result (org.devio.takephoto.model.TResult): the images of one capture or
 * one gallery pick.
 */
package org.devio.takephoto.model;

import java.util.ArrayList;
import java.util.List;

public class TResult {
    private final List<TImage> images;

    public TResult(List<TImage> images) {
        this.images = new ArrayList<>(images);
    }

    public List<TImage> getImages() {
        return images;
    }
}
