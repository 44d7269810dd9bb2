/*
 * Swaps the operands of the case-insensitive filename comparison, so "Banana" precedes "apple";
 * filenames must be non-null.
 */
package com.torriza.tongbupan.ui.common.listener;

import com.torriza.tongbupan.app.db.model.FileModel;

import java.util.Comparator;

public class SortNameDescCompareable implements Comparator<FileModel> {
    @Override
    /**
     * 文件排列的时候，按照文件名称（忽略大小写）从大到小排列
     */
    public int compare(FileModel o1, FileModel o2) {

        return o2.getFilename().compareToIgnoreCase(o1.getFilename());

    }
}
