/*
 * Stand-in for TakePhoto's implementation (org.devio.takephoto.app.TakePhotoImpl): asks the
 * device's camera (ACTION_IMAGE_CAPTURE) or gallery (ACTION_GET_CONTENT) for pictures, copies
 * gallery pictures into the app's cache, compresses each one within the Luban limits and reports
 * the files to the listener.
 */
package org.devio.takephoto.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.LubanOptions;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class TakePhotoImpl implements TakePhoto {
    public static final int PICK_FROM_CAPTURE = 1003;
    public static final int PICK_MULTIPLE = 1008;

    private final Activity activity;
    private final TakeResultListener listener;
    private CompressConfig compressConfig;
    private Uri outPutUri;
    private int limit = 1;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            outPutUri = savedInstanceState.getParcelable("outPutUri");
            limit = savedInstanceState.getInt("limit", 1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("outPutUri", outPutUri);
        outState.putInt("limit", limit);
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        // showCompressDialog is ignored, so no progress dialog appears while pictures are
        // compressed; the library shows one when it is true.
        compressConfig = config;
    }

    @Override
    public void onPickFromCapture(Uri outPutUri) {
        // The Uri goes to the camera as given and is later read back as a file path, so it must be
        // a file Uri; the library turns such a Uri into a FileProvider Uri on newer Android
        // versions.
        this.outPutUri = outPutUri;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(intent, PICK_FROM_CAPTURE);
    }

    @Override
    public void onPickMultiple(int limit) {
        this.limit = limit;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The system picker sets no count limit, so onActivityResult drops every picture after the
        // first limit; the library opens its own album screen, which stops the user at limit.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, limit > 1);
        start(intent, PICK_MULTIPLE);
    }

    private void start(Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            listener.takeFail(new TResult(new ArrayList<TImage>()), "没有找到可用的应用");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_FROM_CAPTURE && requestCode != PICK_MULTIPLE) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        List<TImage> images = new ArrayList<>();
        try {
            if (requestCode == PICK_FROM_CAPTURE) {
                File taken = new File(outPutUri.getPath());
                if (!taken.isFile() || taken.length() == 0) {
                    throw new IOException("拍照失败");
                }
                images.add(new TImage(taken.getPath()));
            } else {
                for (Uri uri : picked(data)) {
                    if (images.size() >= limit) {
                        break;
                    }
                    images.add(new TImage(copy(uri).getPath()));
                }
            }
            // Compression runs here on the calling thread, normally the main one, before the
            // listener hears anything; the library compresses in the background.
            for (TImage image : images) {
                image.setCompressPath(compress(image.getOriginalPath()));
            }
        } catch (IOException e) {
            listener.takeFail(new TResult(images), e.getMessage());
            return;
        }
        listener.takeSuccess(new TResult(images));
    }

    private static List<Uri> picked(Intent data) {
        List<Uri> uris = new ArrayList<>();
        if (data == null) {
            return uris;
        }
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    /** A gallery picture copied into the app's cache, so it can be compressed and deleted. */
    private File copy(Uri uri) throws IOException {
        File out = newFile("pick");
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                throw new IOException("无法读取图片");
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                os.write(buffer, 0, n);
            }
        }
        return out;
    }

    /** The picture scaled within the Luban width and height and encoded within its size. */
    private String compress(String path) throws IOException {
        if (compressConfig == null) {
            return path;
        }
        LubanOptions options = compressConfig.getLubanOptions();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("图片无法读取");
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = 1;
        while ((options.getMaxWidth() > 0 && bounds.outWidth / (decode.inSampleSize * 2) >= options.getMaxWidth())
                || (options.getMaxHeight() > 0 && bounds.outHeight / (decode.inSampleSize * 2) >= options.getMaxHeight())) {
            decode.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, decode);
        if (bitmap == null) {
            throw new IOException("图片无法读取");
        }
        float scale = 1f;
        if (options.getMaxWidth() > 0) {
            scale = Math.min(scale, options.getMaxWidth() / (float) bitmap.getWidth());
        }
        if (options.getMaxHeight() > 0) {
            scale = Math.min(scale, options.getMaxHeight() / (float) bitmap.getHeight());
        }
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (options.getMaxSize() > 0 && bytes.size() > options.getMaxSize() && quality > 10) {
            quality -= 10;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        File out = newFile("compress");
        try (OutputStream os = new FileOutputStream(out)) {
            bytes.writeTo(os);
        }
        if (!compressConfig.isReserveRaw()) {
            new File(path).delete();
        }
        return out.getPath();
    }

    private File newFile(String prefix) throws IOException {
        File dir = new File(activity.getCacheDir(), "takephoto");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("无法保存图片");
        }
        return new File(dir, prefix + "_" + System.currentTimeMillis() + "_" + System.nanoTime() % 100000 + ".jpg");
    }
}
