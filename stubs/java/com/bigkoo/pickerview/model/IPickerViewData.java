/*
 * Stand-in for Android-PickerView (com.bigkoo.pickerview): an item of an OptionsPickerView column,
 * shown by its text.
 */
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
