/*
 * Reverse of SortDateAscCompareable: swapping o1 and o2 in each test puts newer folders and higher
 * versions first. Mixed folder-file pairs still use version.
 */
package com.torriza.tongbupan.ui.common.listener;

import com.torriza.tongbupan.app.db.model.FileModel;

import java.util.Comparator;

public class SortDateDescCompareable implements Comparator<FileModel> {
	@Override
	/**
	 * 两个都是文件夹时按照修改时间从大到小降序排列，否则按照版本从大到小排列
	 */
	public int compare(FileModel o1, FileModel o2) {
		int flag;
		if(o1.isDir()&&o2.isDir()){
			// For example, folder times 100 as o1 and 200 as o2 give 1, so the 200 folder sorts
			// first.
			if(Long.valueOf(o2.getLastModifiedTime())>Long.valueOf(o1.getLastModifiedTime())){
				flag = 1;
			}else if(Long.valueOf(o2.getLastModifiedTime()).equals(Long.valueOf(o1.getLastModifiedTime()))){
				flag = 0;
			}else{
				flag = -1;
			}
		}else{
			if(o2.getVersion()>o1.getVersion()){
				flag = 1;
			}else if(o2.getVersion()==o1.getVersion()){
				flag = 0;
			}else{
				flag = -1;
			}
		}
		return  flag;

	}

}
