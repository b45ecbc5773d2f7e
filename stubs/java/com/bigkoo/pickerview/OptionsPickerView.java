/*
 * Stand-in for Android-PickerView (com.bigkoo.pickerview): a chooser of one option, or of three
 * linked options (the second column lists the choices under the first's pick, the third those
 * under the second's). Here it is a Dialog with one column of buttons per list, each button
 * showing an option's text; tapping one picks it (the columns to its right start again at their
 * first option), and "确定" closes the dialog and gives the listener the picked indexes.
 */
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final Context mContext;
    private final Dialog mDialog;
    private final LinearLayout mColumns;
    private ArrayList<T> mOptions1Items;
    private ArrayList<ArrayList<T>> mOptions2Items;
    private ArrayList<ArrayList<ArrayList<T>>> mOptions3Items;
    private final int[] mSelected = new int[3];
    private OnOptionsSelectListener mListener;

    public OptionsPickerView(Context context) {
        mContext = context;
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        mColumns = new LinearLayout(context);
        mColumns.setOrientation(LinearLayout.HORIZONTAL);
        content.addView(mColumns, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.round(240 * context.getResources().getDisplayMetrics().density)));
        Button confirm = new Button(context);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (mListener != null) {
                    mListener.onOptionsSelect(mSelected[0], mSelected[1], mSelected[2]);
                }
            }
        });
        content.addView(confirm);
        mDialog.setContentView(content);
    }

    public void setPicker(ArrayList<T> options1Items) {
        setPicker(options1Items, null, null, false);
    }

    /** The columns are always linked here, as the one caller asks. */
    public void setPicker(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items,
                          ArrayList<ArrayList<ArrayList<T>>> options3Items, boolean linkage) {
        mOptions1Items = options1Items;
        mOptions2Items = options2Items;
        mOptions3Items = options3Items;
    }

    /** Wheels wrap around in the library; a column of buttons has no wrap. */
    public void setCyclic(boolean cyclic) {
    }

    /**
     * Ignored here as well; in the library each flag sets whether that one of the three wheels
     * wraps around.
     */
    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        mListener = listener;
    }

    public void setSelectOptions(int option1) {
        setSelectOptions(option1, 0, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        mSelected[0] = option1;
        mSelected[1] = option2;
        mSelected[2] = option3;
    }

    public void show() {
        showColumns();
        mDialog.show();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    private void showColumns() {
        mColumns.removeAllViews();
        List<T> column1 = orEmpty(mOptions1Items);
        mSelected[0] = clamp(mSelected[0], column1.size());
        addColumn(0, column1);
        if (mOptions2Items != null) {
            List<T> column2 = orEmpty(at(mOptions2Items, mSelected[0]));
            mSelected[1] = clamp(mSelected[1], column2.size());
            addColumn(1, column2);
        }
        if (mOptions3Items != null) {
            List<T> column3 = orEmpty(at(at(mOptions3Items, mSelected[0]), mSelected[1]));
            mSelected[2] = clamp(mSelected[2], column3.size());
            addColumn(2, column3);
        }
    }

    private void addColumn(final int column, List<T> items) {
        LinearLayout list = new LinearLayout(mContext);
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            Button option = new Button(mContext);
            option.setText(textOf(items.get(i)));
            boolean picked = index == mSelected[column];
            option.setSelected(picked);
            option.setTypeface(null, picked ? Typeface.BOLD : Typeface.NORMAL);
            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelected[column] = index;
                    for (int next = column + 1; next < mSelected.length; next++) {
                        mSelected[next] = 0;
                    }
                    showColumns();
                }
            });
            list.addView(option);
        }
        ScrollView scroller = new ScrollView(mContext);
        scroller.addView(list);
        mColumns.addView(scroller, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    private static String textOf(Object item) {
        return item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
    }

    private static <E> E at(List<E> list, int index) {
        return list != null && index < list.size() ? list.get(index) : null;
    }

    private static <E> List<E> orEmpty(List<E> list) {
        return list != null ? list : Collections.<E>emptyList();
    }

    private static int clamp(int index, int size) {
        return Math.max(0, Math.min(index, size - 1));
    }
}
