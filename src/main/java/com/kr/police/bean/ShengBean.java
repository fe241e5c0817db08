/*
 * Picker item for a nested list: getPickerViewText shows name, and each Shi holds its own name and
 * list of area strings.
 */
package com.kr.police.bean;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class ShengBean implements IPickerViewData {


    public String name;
    public List<Shi> city;

    @Override
    public String getPickerViewText() {
        return name;
    }

  public static   class Shi {
        public  String name;
        public List<String> area;
    }
}
