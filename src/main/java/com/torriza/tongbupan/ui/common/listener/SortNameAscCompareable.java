/*
 * Sorts FileModels by filename, ignoring case, so "apple" precedes "Banana"; every filename must
 * be non-null.
 */
package com.torriza.tongbupan.ui.common.listener;

import com.torriza.tongbupan.app.db.model.FileModel;

import java.util.Comparator;

public class SortNameAscCompareable implements Comparator<FileModel> {
    @Override
    /**
     * 文件排列的时候，按照文件名称（忽略大小写）从小到大排列
     */
    public int compare(FileModel o1, FileModel o2) {
        return o1.getFilename().compareToIgnoreCase(o2.getFilename());
    }
}
