/*
 * Sorts a list of sort view items in place by name, creation time or size, in either direction.
 * When the items are file metadata it then moves every folder ahead of the files. sort is the
 * entry point: it runs one ordering method and then folderSort on the same list, so the folder
 * grouping wins at the folder/file boundary while the chosen order holds inside each group.
 */
package com.zenrivio.anytrans.util;

import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.viewmodel.common.BaseSortViewData;
import com.zenrivio.anytrans.viewmodel.manager.FileMetaViewData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileSortUtil<T extends BaseSortViewData> {

    private static final String TAG = FileSortUtil.class.getCanonicalName();

    /**
     * Any exception, such as a null name reaching the name comparator, is logged and swallowed.
     * The caller gets no signal, and the list keeps whatever order it had reached.
     */
    public void sort(SortKind kind, List<T> list, boolean ascending) {
        try {
            switch (kind) {
                case name:
                    orderByName(list, ascending);
                    break;
                case date:
                    orderByDate(list, ascending);
                    break;
                case size:
                    orderBySize(list, ascending);
                    break;
            }

            // Runs last because folderSort keeps the relative order already set within folders and
            // within files.
            folderSort(list);
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "sort ex:" + ex.getMessage());
        }
    }

    public void folderSort(List<T> list) {
        if (list.size() > 0) {
            // Only the first element's type is checked, and lists of any other item type are left
            // as they are.
            if (list.get(0) instanceof FileMetaViewData) {
                int folderIndex = 0;
                List<T> tempList = new ArrayList<>();
                for (T data : list) {
                    FileMetaViewData fileData = (FileMetaViewData) data;
                    if (fileData.isFolder()) {
                        // Inserting each folder at the running folderIndex keeps folders in their
                        // current order ahead of the files, so [f1, D1, f2, D2] becomes [D1, D2,
                        // f1, f2].
                        tempList.add(folderIndex,data);
                        folderIndex++;
                    }else{
                        tempList.add(data);
                    }

                }

                // The same list object is cleared and refilled, so callers holding a reference see
                // the new order.
                list.clear();
                list.addAll(tempList);
            }
        }
    }

    public void orderByName(List<T> list, final boolean ascending) {

        Collections.sort(list, new Comparator<T>() {
            @Override
            public int compare(T o1, T o2) {
                int result = 0;
                // String.compareTo orders by UTF-16 code unit, so uppercase names sort before
                // lowercase ones; descending order just negates the result.
                result = o1.getName().compareTo(o2.getName());
                if (ascending) {
                    return result;
                } else {
                    return -result;
                }

            }
        });

    }

    public void orderByDate(List<T> list, final boolean ascending) {

        Collections.sort(list, new Comparator<T>() {
            @Override
            public int compare(T o1, T o2) {
                // The sign of the difference is mapped to 1, 0 or -1 and flipped for descending
                // order. With times 5 and 9, diff is -4, giving -1 ascending and 1 descending.
                long diff = o1.getCreateTime() - o2.getCreateTime();
                if (ascending) {
                    if (diff > 0) {
                        return 1;

                    } else if (diff == 0) {
                        return 0;

                    } else {
                        return -1;
                    }
                } else {
                    if (diff > 0) {
                        return -1;

                    } else if (diff == 0) {
                        return 0;
                    } else {
                        return 1;
                    }
                }

            }

            @Override
            public boolean equals(Object obj) {
                return true;
            }
        });


    }

    public void orderBySize(List<T> list, final boolean ascending) {

        Collections.sort(list, new Comparator<T>() {
            @Override
            public int compare(T o1, T o2) {
                // Same sign mapping as orderByDate, applied to sizes.
                long diff = o1.getSize() - o2.getSize();
                if (ascending) {
                    if (diff > 0) {
                        return 1;

                    } else if (diff == 0) {
                        return 0;

                    } else {
                        return -1;
                    }
                } else {
                    if (diff > 0) {
                        return -1;

                    } else if (diff == 0) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            }

            @Override
            public boolean equals(Object obj) {
                return true;
            }
        });
    }
}
