/*
 * Owns the app's single xUtils DbUtils database and offers static helpers to save, find and delete
 * FileModel, DownloadInfo and TransferInfo records. init must run first to store the application
 * context, because getInstance builds the database from that context on first use and then keeps
 * the instance. On a version upgrade the database runs SQL steps read from XML files in the
 * assets. The helpers catch DbException and report failure as false or as an empty list instead of
 * throwing.
 */
package com.torriza.tongbupan.app.db;

import android.content.Context;
import android.content.res.AssetManager;

import com.torriza.tongbupan.app.db.model.FileModel;
import com.torriza.tongbupan.app.service.DownloadInfo;
import com.torriza.tongbupan.app.service.TransferInfo;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BaseDao {
	
	/**
	 * This is the asset folder searched for upgrade scripts, which are named
	 * update_ver_<version>.xml.
	 */
	private static final String DB_CONFIG_PATH_DIR = "DBScript";
	private static final String DB_UPDATE_SQL_FILE_PREFIX = "update_ver_";

	/**
	 * Created lazily by getInstance and shared by every helper below.
	 */
	private static DbUtils mDbUtils;
	
	private static int mDbVersion = 1;//数据库版本号

	private static String mDbName = "torriza.db";
	
	//application context
	private static Context appContext = null;
	
	/**
	 * The private constructor keeps the class from being instantiated, and all members are static.
	 */
	private BaseDao() {}
	
	public static Context getAppContext(){
		return appContext;
	}
	
	/**
	 * Returns false only for a null context. The first application context stored stays in place,
	 * so later calls with other contexts change nothing.
	 */
	public static boolean init(Context context) {
		if (context == null) {
			return false;
		}
		if (appContext == null) {
			// 使用ApplicationContext, 避免Context内存泄露
			appContext = context.getApplicationContext();
		}
		return true;
	}

	public static DbUtils getInstance() {
		if (mDbUtils == null) {
			// appContext must already be set by init, since it is passed straight into the
			// database creation.
			mDbUtils = DbUtils.create(appContext, mDbName, mDbVersion,
					new DbUtils.DbUpgradeListener() {
						
						@Override
						public void onUpgrade(DbUtils dbUtils, int oldVersion, int newVersion) {
							LogUtils.i("onUpgrade");
							try {
								AssetManager am = appContext.getAssets();
								// The asset names are listed once and then looked up for each
								// version below.
								String[] files = am.list(DB_CONFIG_PATH_DIR);
								ArrayList<String> fileList = new ArrayList<String>(Arrays.asList(files));
								// 查看是否存在对应版本的数据库升级文件
								for(int i = oldVersion + 1; i < newVersion + 1; i++) {
									String updateSqlFileName = DB_UPDATE_SQL_FILE_PREFIX + i + ".xml";
									if (fileList.contains(updateSqlFileName)) {
										InputStream in = am.open(DB_CONFIG_PATH_DIR + "/" + updateSqlFileName);
										// 解析xml
										XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
										factory.setNamespaceAware(true);
										XmlPullParser xpp = factory.newPullParser();
										xpp.setInput(in, "UTF-8");
										// start parse xml
										int eventCode = xpp.getEventType();
										// Steps must appear as step_1, step_2 and so on. tagNum
										// holds the next expected one, so a tag out of order or
										// with another name is passed over.
										int tagNum = 1;
										while (eventCode != XmlPullParser.END_DOCUMENT) {
											switch (eventCode) {
											case XmlPullParser.START_DOCUMENT:
												break;
											case XmlPullParser.START_TAG:
												String xmlStepTag = "step_" + tagNum;
												if (xmlStepTag.equals(xpp.getName())) {
													// nextText reads the tag's text content, which is
													// the SQL statement for that step.
													String sqlToExecute = xpp.nextText();
													// 执行更新数据库表语句
													try {
														dbUtils.execNonQuery(sqlToExecute);
														System.out.println("execute sql:" + sqlToExecute);
													} catch (DbException e) {
														// A failing statement is logged and the step counter
														// still advances, so the later steps still run.
														LogUtils.e(e.getMessage());
													}
													tagNum++;
												}
												break;
											case XmlPullParser.END_TAG:
												break;
											}
											eventCode = xpp.next();
										}
										in.close();
									}
								}
								
							} catch (IOException e) {
								// An IO or XML error ends the whole upgrade loop, so scripts for
								// later versions are not tried.
								LogUtils.e(e.getMessage());
							} catch (XmlPullParserException e) {
								LogUtils.e(e.getMessage());
							}
						}
					});
		}
		return mDbUtils;
	}
	
	/**清除数据库
	 * 
	 */
	public static void clearCache(){
		// Removes every FileModel and DownloadInfo row. If the first delete throws, the second is
		// skipped.
		DbUtils dbUtils=getInstance();
		try {
			dbUtils.deleteAll(FileModel.class);
			dbUtils.deleteAll(DownloadInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The object is inserted or updated by its id, and true means only that the call did not
	 * throw.
	 */
	public static boolean saveOrUpdateDBRecord(Object obj) {
		boolean res = false;
		try {
			getInstance().saveOrUpdate(obj);
			res = true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return res;
	}
	
	public static boolean deleteDBRecourd(Object obj) {
		boolean res=false;
		try {
			getInstance().delete(obj);
			res = true;
		} catch (DbException e){
			e.printStackTrace();
		}
		return res;
	}
	
	public static boolean createNewDownloadInfoRecord(DownloadInfo newDownloadInfo) {
		boolean res = false;
		try {
			// saveBindingId stores the new row and writes the generated id back into the object.
			getInstance().saveBindingId(newDownloadInfo);
			res = true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return res;
	}
	
	public static boolean saveOrUpdateTransferInfos(Context context, List<TransferInfo> transferInfos) {
		boolean res = false;
		try {
			// All records go in one call, and true means only that it did not throw.
			getInstance().saveOrUpdateAll(transferInfos);
			res = true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * 根据userId获得当前user的所有正在上传过或者正在下载的文件
	 * 
	 * */
	public static List<TransferInfo> getDownloadInfoListFromDB(String userId) {
		List<TransferInfo> result = new ArrayList<TransferInfo>();
		try {
			// Rows come from the DownloadInfo table, filtered by the user_id column. On any
			// exception the empty list created above is returned.
			result = getInstance().findAll(Selector.from(DownloadInfo.class).where("user_id", "=", userId));
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}
		return result;
	}

	
	/**
	 * 获取所有最近打开过的文件
	 */
	public static List<FileModel> getAllLatelyFileModel(){
		List<FileModel> result=new ArrayList<FileModel>();
		try {
			// orderBy with true sorts descending, so the most recently opened files come first.
			result=getInstance().findAll(Selector.from(FileModel.class).where("lateOpen", "=", true).orderBy("lastTime", true));
		} catch (DbException e) {
			e.printStackTrace();
		}
		// findAll can give null, so callers always receive a list and never null.
		if(result==null){
			result=new ArrayList<FileModel>();
		}
		return result;
	}
	
	/**
	 * 获取已下载到本地的文档
	 * @return
	 */
	public static List<FileModel> getAllOfflineFileModel(){
		List<FileModel> result=null;
		try {
			// Only files marked both offline and fully downloaded are returned, ordered by version
			// descending.
			result=getInstance().findAll(Selector.from(FileModel.class).where("offline", "=", true).and("downloadFinished","=",true).orderBy("version", true));
		} catch (DbException e) {
			e.printStackTrace();
		}
		if(result==null){
			result=new ArrayList<FileModel>();
		}
		return result;
	}
	/**
	 * 获取已下载过的文档
	 * @return
	 */
	public static List<FileModel> getAllDownloadFinishedFileModel(){
		List<FileModel> result=null;
		try {
			result=getInstance().findAll(Selector.from(FileModel.class).where("downloadFinished", "=", true));
		} catch (DbException e) {
			e.printStackTrace();
		}
		if(result==null){
			result=new ArrayList<FileModel>();
		}
		return result;
	}
	/**判断是否有新版本 true 为不可修改 false 为 可以修改
	 * @param model
	 * @return
	 */
	public static boolean hasNewVersion(FileModel model){
		boolean result=true;
		try {
			DbUtils db=getInstance();
			// Records are keyed by remote path. With model version 3 and stored version 2 the
			// result is false, and with no stored record it stays true.
			FileModel oldModelRecord=db.findById(FileModel.class, model.getRemotePath());
			if(oldModelRecord!=null){
				if(model.getVersion()!=oldModelRecord.getVersion()){
					result=false;
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
			// A database error also yields false.
			result=false;
		}
		return result;
	}
	
	/**判断文件是否已下载
	 * @param path
	 * @return
	 */
	public static boolean isDownloadedSuccess(String path){
		boolean downloaded=false;
		try {
			DbUtils db=getInstance();
			FileModel model=db.findById(FileModel.class,path);
			if(model!=null){
				// A path with no record counts as not downloaded.
				downloaded=model.isDownloadFinished();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return downloaded ;
	}
	
	/**更新数据库 代表文件已下载
	 * @param path
	 * @return 是否更新成功
	 */
	public static boolean setDownloadSuccess(String path){
		boolean success=true;
		try {
			DbUtils db=getInstance();
			// Returns true only when a record for the path exists and is saved. No record, or a
			// DbException, gives false.
			FileModel model=db.findById(FileModel.class,path);
			if(model!=null){
				model.setDownloadFinished(true);
				db.saveOrUpdate(model);
				return success;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**根据路径删除数据库相关内容
	 * @param path
	 * @return
	 */
	public static boolean deleteFileModel(String path){
		try {
			DbUtils db=getInstance();
			FileModel model=db.findById(FileModel.class,path);
			if(model!=null){
				// The record is fetched first, so the result tells whether one existed, and no
				// record gives false.
				db.delete(model);
				return true;
			}		
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**根据模板删除数据库相关内容
	 * @param model
	 * @return
	 */
	public static boolean deleteFileModel(FileModel model){
		boolean result=false;
		try {
			getInstance().delete(model);
			result=true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**根据模板删除数据库相关内容
	 * @param models
	 * @return
	 */
	public static boolean deleteFileModels(List<FileModel> models){
		boolean result=false;
		try {
			// The whole list is deleted in one call, and true means only that it did not throw.
			getInstance().deleteAll(models);
			result=true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return result;
	}

}
