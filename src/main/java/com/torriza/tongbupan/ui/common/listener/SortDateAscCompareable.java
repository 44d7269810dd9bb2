/*
 * Comparator for FileModel lists. A folder compared with a file falls to the version rule, so
 * folders are not grouped ahead of files.
 */
package com.torriza.tongbupan.ui.common.listener;

import com.torriza.tongbupan.app.db.model.FileModel;

import java.util.Comparator;

public class SortDateAscCompareable implements Comparator<FileModel> {
	/**
	 * 两个都是文件夹时按照修改时间从小到大升序排列，否则按照版本从小到大排列
	 */
	@Override
	public int compare(FileModel o1, FileModel o2) {

		int flag;
		if(o1.isDir()&&o2.isDir()){
			if(Long.valueOf(o1.getLastModifiedTime())>Long.valueOf(o2.getLastModifiedTime())){
				flag = 1;
			}else if(Long.valueOf(o1.getLastModifiedTime()).equals(Long.valueOf(o2.getLastModifiedTime()))){
				flag = 0;
			}else{
				flag = -1;
			}
		}else{
			if(o1.getVersion()>o2.getVersion()){
				flag = 1;
			}else if(o1.getVersion()==o2.getVersion()){
				flag = 0;
			}else{
				flag = -1;
			}
		}
		return  flag;

	}

}
