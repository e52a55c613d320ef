/*
 * Finds items that look like copies of one another, meaning they have the same size and largely
 * shared name characters. After a confirmation dialog it passes them to the callback. start
 * compares every ordered pair in the list, collects the longer-named item of each matching pair,
 * and shows the dialog only if something was collected.
 */
package com.zenrivio.anytrans.viewmodel.expore;

import android.content.Context;
import android.view.View;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.viewmodel.common.BaseSortViewData;
import com.zenrivio.anytrans.widget.SetDialogView;

import java.util.ArrayList;
import java.util.List;

public class DeleteSameFile<T extends BaseSortViewData> {
    private Context context;
    private List<T> data;
    public interface CallBack<T extends BaseSortViewData> {
        void deleteSameFile(List<T> sameData);
    }

    private CallBack callBack;

    public DeleteSameFile(Context context, List<T> data, CallBack callBack) {
        this.context = context;
        this.data = data;
        this.callBack = callBack;
    }

    public void start() {
        List<T> sameData = new ArrayList<>();

        if (data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                // Both orders of a pair are visited and both pick the same item, so a matching
                // item can appear in sameData more than once. The threshold uses the length of the
                // i-th name.
                for (int j = 0; j < data.size(); j++) {
                    // same size and similar names: keep the shorter name, collect the longer one
                    if (data.get(i).getName() != null && data.get(j).getName() != null &&
                        data.get(i).getSize() == data.get(j).getSize()
                        && !data.get(i).getName().equals(data.get(j).getName()) &&
                        compareStringCount(data.get(i).getName(), data.get(j).getName()) > data.get(i).getName().length() / 2) {
                        // When both names have equal length, the item with the higher index is taken.
                        sameData.add(data.get(data.get(i).getName().length() > data.get(j).getName().length()
                                || (data.get(i).getName().length() == data.get(j).getName().length() && i > j) ? i : j));
                    }
                }
            }
        }

        if (sameData.size() > 0) {
            new SetDialogView(context, new SetDialogView.CallBack() {
                @Override
                public void confirm(View view) {
                    if (callBack != null)
                        callBack.deleteSameFile(sameData);
                }

                @Override
                public void cancel(View view) {

                }
            }, context.getString(R.string.photodelete_dialog_tv_notice), context.getString(R.string.check_file_same_delete));
        }
    }

    /**
     * Counts every pair of equal characters between the two strings, not distinct matches, so "aa"
     * against "a" gives 2. Example: "a.txt" against "a1.txt" gives 7, which is above 5/2 = 2, so
     * with equal sizes "a1.txt" is collected.
     */
    private int compareStringCount(String str1, String str2) {
        char[] s1 = str1.toCharArray();
        char[] s2 = str2.toCharArray();
        int count = 0;
        for (char value: s1)
            for (char c : s2)
                if (value == c) {
                count++;
            }
        return count;
    }
}
