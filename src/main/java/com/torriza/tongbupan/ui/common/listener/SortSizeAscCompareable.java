/*
 * Orders FileModels by size, smallest first.
 */
package com.torriza.tongbupan.ui.common.listener;

import com.torriza.tongbupan.app.db.model.FileModel;

import java.util.Comparator;

public class SortSizeAscCompareable implements Comparator<FileModel> {

    @Override
    /**
     * 文件排列的时候，按照文件大小从小到大排列
     */
    public int compare(FileModel o1, FileModel o2) {

        // Explicit comparisons avoid the overflow that subtracting large sizes into an int result
        // could cause.
        if (o1.getSize() > o2.getSize()) {
            return 1;
        } else if (o1.getSize() == o2.getSize()) {
            return 0;
        } else {
            return -1;
        }

    }
}
