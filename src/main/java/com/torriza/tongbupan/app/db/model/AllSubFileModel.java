/*
 * Keeps one shared in-memory map from a folder path to the list of FileModel entries under it. The
 * only way to reach it is getInstance, because the constructor is private. Lists are stored and
 * handed back as the same references, not copies, and the map has no locking.
 */
package com.torriza.tongbupan.app.db.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllSubFileModel {

	private static final AllSubFileModel singleInstance = new AllSubFileModel();

	private Map<String, List<FileModel>> foldeToSubFilesMap;

	private AllSubFileModel() {
		foldeToSubFilesMap = new HashMap<String, List<FileModel>>();
	}

	public static AllSubFileModel getInstance() {
		return singleInstance;
	}

	public void clearAll() {
		foldeToSubFilesMap.clear();
	}

	/**
	 * Returns null for a path that was never stored, was deleted or was cleared, and callers must
	 * tell that apart from an empty list.
	 */
	public List<FileModel> getSubFileModels(String folderPath) {
		return foldeToSubFilesMap.get(folderPath);
	}

	public void UpdateFolder(String folderPath, List<FileModel> subfileModels) {
		foldeToSubFilesMap.put(folderPath, subfileModels);
	}

	public void DeleteFolder(String folderPath) {
		foldeToSubFilesMap.remove(folderPath);
	}

}
