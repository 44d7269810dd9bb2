/*
 * Orders FileModels by size, largest first.
 */
package com.torriza.tongbupan.ui.common.listener;

import com.torriza.tongbupan.app.db.model.FileModel;

import java.util.Comparator;

public class SortSizeDescCompareable implements Comparator<FileModel> {
    @Override
    /**
     * 文件排列的时候，按照文件大小从大到小排列
     */
    public int compare(FileModel o1, FileModel o2) {
        // A smaller o1 returns 1, so sizes 10 and 20 sort as 20, then 10.
        if (o1.getSize() < o2.getSize()) {
            return 1;
        } else if (o1.getSize() == o2.getSize()) {
            return 0;
        } else {
            return -1;
        }

    }
}
