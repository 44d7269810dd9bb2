/*
 * Wraps the app's file-server HTTP calls: listing, creating, deleting, renaming, moving, copying,
 * downloading, sharing and checking files for updates. Each public method builds POST or GET
 * parameters from its arguments and sends them asynchronously through the inherited HTTP client.
 * It then reports the outcome with callBack on the given RequestListener, using REQUEST_SUCCESS or
 * REQUEST_FAIL and a payload whose type depends on the method. Transport failures go through
 * ErrorUtil.getErrorStringByCode, and parse exceptions are caught and turned into a fixed failure
 * text. Responses are decoded either with Gson into the interface classes or with JSONObject, and
 * each method checks its own success-code constant. The methods share only the inherited client,
 * Gson instance and URL and parameter helpers, so they can be called in any order.
 */
package com.torriza.tongbupan.app.bussiness.impl;

import static com.torriza.tongbupan.app.common.Constants.REQUEST_FAIL;
import static com.torriza.tongbupan.app.common.Constants.REQUEST_SUCCESS;
import static com.torriza.tongbupan.app.common.Constants.REQUEST_SUCCESS_CODE_FIRST;
import static com.torriza.tongbupan.app.common.Constants.REQUEST_SUCCESS_CODE_INT_FIRST;
import static com.torriza.tongbupan.app.common.Constants.REQUEST_SUCCESS_CODE_TWO;
import static com.torriza.tongbupan.app.common.Constants.REQUEST_SUCCESS_RESULT;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.torriza.base.utils.StringUtils;
import com.torriza.tongbupan.app.bussiness.BaseBussiness;
import com.torriza.tongbupan.app.common.MsgConstants;
import com.torriza.tongbupan.app.db.BaseDao;
import com.torriza.tongbupan.app.db.model.FileInfo;
import com.torriza.tongbupan.app.db.model.FileModel;
import com.torriza.tongbupan.app.db.model.InviteCooperationInfo;
import com.torriza.tongbupan.app.interfaces.ApiConstants;
import com.torriza.tongbupan.app.interfaces.CollaborationInterface;
import com.torriza.tongbupan.app.interfaces.CommonMessageInterface;
import com.torriza.tongbupan.app.interfaces.CopyFileInterface;
import com.torriza.tongbupan.app.interfaces.FileListInterface;
import com.torriza.tongbupan.app.interfaces.UpdateDataInterface;
import com.torriza.tongbupan.app.network.ErrorUtil;
import com.torriza.tongbupan.ui.common.listener.RequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.calvovex.pan.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Holds no fields of its own; the Context is only handed to BaseBussiness, which supplies
 * mHttpUtils, mGson, getUrl and getRequestParams.
 */
public class GetFileBussiness extends BaseBussiness {

	public GetFileBussiness(Context context) {
		super(context);
	}


	/**
	 * On a matching code the listener receives FileListInterface.getData(), otherwise the server's
	 * message; an empty body makes Gson return null, so getCode() throws and the catch reports the
	 * fixed failure text.
	 */
	public void getDirList(String path, final boolean isDirOnly,
			final RequestListener listener) {

		String url = getUrl(ApiConstants.API_GET_DIR_LIST);

		RequestParams params = getRequestParams();
		params.addBodyParameter("path", path);
		// The boolean is sent as the text flag "1" or "0", never omitted, so the server always
		// gets an explicit isdir value.
		if (isDirOnly) {
			params.addBodyParameter("isdir", "1");
		} else {
			params.addBodyParameter("isdir", "0");
		}

		mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							FileListInterface objData = mGson.fromJson(result,
									FileListInterface.class);
							if (objData.getCode() == REQUEST_SUCCESS_CODE_INT_FIRST) {
								listener.callBack(REQUEST_SUCCESS, objData.getData());
							} else {
								listener.callBack(REQUEST_FAIL, objData.getMessage());
							}
						} catch (Exception e) {
							listener.callBack(REQUEST_FAIL, "数据获取失败");
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						listener.callBack(REQUEST_FAIL, ErrorUtil.getErrorStringByCode(msg));
					}
				});
	}

	public void getBaseDir(String path, final RequestListener listener) {

		// This endpoint is a literal path passed to getUrl rather than an ApiConstants entry.
		String url = getUrl("/review/file/mobilefilterlist/json/");

		RequestParams params = getRequestParams();
		params.addBodyParameter("path", path);

		mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						listener.callBack(REQUEST_FAIL, ErrorUtil.getErrorStringByCode(msg));
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						LogUtils.i(result);
						try {
							JSONObject json = new JSONObject(result);

							// The code is read as a string and compared with
							// REQUEST_SUCCESS_CODE_FIRST; a missing "code" or "data" key throws
							// JSONException and lands in the catch below.
							if (REQUEST_SUCCESS_CODE_FIRST.equals(json.getString("code"))) {
								// data.result is read as text and decoded a second time; the
								// TypeToken subclass keeps the List<FileInfo> element type, which
								// a plain List.class would lose.
								String value = json.getJSONObject("data")
										.getString("result");
								LogUtils.i(value);
								Gson gson = new Gson();
								List<FileInfo> files = gson.fromJson(value,
										new TypeToken<List<FileInfo>>() {
										}.getType());
								listener.callBack(REQUEST_SUCCESS, files);
							} else {
								// On failure the raw "data" value is passed on as is, so it may be
								// a string or a JSON object depending on the server reply.
								listener.callBack(REQUEST_FAIL, json.get("data"));
							}
						} catch (Exception e) {
							LogUtils.e(e.getMessage());
							listener.callBack(REQUEST_FAIL, "数据解析错误");
						}
					}
				});
	}

	public void getFileList(String path, final Handler versionUpdateHandler,
			final RequestListener listener) {

		String url = getUrl(ApiConstants.API_GET_FILE_LIST);
		System.out.println("getFileList" + path);
		RequestParams params = getRequestParams();
		params.addBodyParameter("path", path);
		// The fixed "v"="v2" parameter is sent with every listing request from this method.
		params.addBodyParameter("v", "v2");

		mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						listener.callBack(REQUEST_FAIL, ErrorUtil.getErrorStringByCode(msg));
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						//检查版本号
						if(versionUpdateHandler != null){
							// Only when all three headers are present and Client-Validity is
							// exactly "NotSupported" does the method post M_UPDATE_CLIENT with
							// APKURL and VERSION in its Bundle and return. In that case the body
							// is never parsed and the listener gets no callback. A null handler
							// skips this check entirely.
							Header validatyHeader = responseInfo.getFirstHeader("Client-Validity");
							Header validVersionHeader = responseInfo.getFirstHeader("Client-Current-Version");
							Header newApkUrlHeander = responseInfo.getFirstHeader("Client-Update-Info");
							if(validatyHeader != null&&validVersionHeader != null && newApkUrlHeander != null){
								String validaty = validatyHeader.getValue();
								String validVersion = validVersionHeader.getValue();
								String newApkUrl = newApkUrlHeander.getValue();
								if(validaty !=null && validaty.equals("NotSupported")){
									Bundle bundle = new Bundle();
									bundle.putString("APKURL", newApkUrl);
									bundle.putString("VERSION", validVersion);
									//通知版本不再受支持
									Message msg = Message.obtain();
									msg.what = MsgConstants.M_UPDATE_CLIENT;
									msg.setData(bundle);
									versionUpdateHandler.sendMessage(msg);
									return;
								}
							}

						}

						String result = responseInfo.result;
						try {
							JSONObject json = new JSONObject(result);

							// Unlike getBaseDir, success here is judged by
							// REQUEST_SUCCESS_CODE_TWO and the list sits in the top-level "result"
							// field rather than under "data".
							if (REQUEST_SUCCESS_CODE_TWO.equals(json.getString("code"))) {
								String value = json.getString("result");
								Gson gson = new Gson();
								List<FileModel> files = gson.fromJson(value,
										new TypeToken<List<FileModel>>() {
										}.getType());
								// Folders are moved ahead of files, each group keeping server
								// order, and the same list object is cleared and refilled; for
								// example [a.txt, dir1, b.txt, dir2] becomes [dir1, dir2, a.txt,
								// b.txt].
								if (files != null && files.size() > 0) {
									List<FileModel> tmpAllFolders = new ArrayList<FileModel>();
									List<FileModel> tmpAllFiles = new ArrayList<FileModel>();
									for (FileModel f : files) {
										if (f.isDir())
											tmpAllFolders.add(f);
										else
											tmpAllFiles.add(f);
									}
									files.clear();
									files.addAll(tmpAllFolders);
									files.addAll(tmpAllFiles);
									listener.callBack(REQUEST_SUCCESS, files);
								} else {
									// A null or empty result becomes a fresh empty list, so a
									// successful callback never carries null.
									files = new ArrayList<FileModel>();
									listener.callBack(REQUEST_SUCCESS, files);
								}
							} else {
								// If the reply has no "message" key, json.get throws and the catch
								// reports the parse-error text instead.
								listener.callBack(REQUEST_FAIL, json.get("message"));
							}
						} catch (Exception e) {
							listener.callBack(REQUEST_FAIL, "数据解析异常");
						}
					}
				});

	}

	public void newFloder(String path, final RequestListener listener) {

		String url = getUrl(ApiConstants.API_NEW_FOLDER);

		RequestParams params = getRequestParams();
		// The folder path is sent under the key "newDir", not "path" as in the other calls.
		params.addBodyParameter("newDir", path);
		LogUtils.i("newFolder path=" + path);
		mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						listener.callBack(REQUEST_FAIL, ErrorUtil.getErrorStringByCode(msg));
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// An empty body or code 0 is reported as folder created; any other code
						// passes the server's message on.
						String result = responseInfo.result;
						try {
							CommonMessageInterface data = mGson.fromJson(
									result, CommonMessageInterface.class);
							if (data == null || data.getCode() == REQUEST_SUCCESS_CODE_INT_FIRST) {
								// The success payload is a localized string resource read through
								// BaseDao's application context; the server's own message is
								// ignored on success.
								listener.callBack(
										REQUEST_SUCCESS,
										BaseDao.getAppContext()
												.getResources()
												.getString(R.string.create_folder_success));
							} else {
								listener.callBack(REQUEST_FAIL, data.getMessage());
							}
						} catch (Exception e) {
							listener.callBack(REQUEST_FAIL, "数据解析错误");
						}
					}
				});
	}

	/**
	 * Both outcomes forward the server's "message" value, so the caller tells them apart only by
	 * the status argument.
	 */
	public void deleteFileOrFolder(String path, final RequestListener listener) {

		String url = getUrl(ApiConstants.API_DELETE_FILE_OR_FOLDER);

		RequestParams params = getRequestParams();
		params.addBodyParameter("path", path);
		LogUtils.i("deleteFileOrFolder path=" + path);
		mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						listener.callBack(REQUEST_FAIL, ErrorUtil.getErrorStringByCode(msg));
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject json = new JSONObject(result);
							if (REQUEST_SUCCESS_CODE_FIRST.equals(json.getString("code"))) {
								listener.callBack(REQUEST_SUCCESS, json.get("message"));
							} else {
								listener.callBack(REQUEST_FAIL, json.get("message"));
							}
						} catch (Exception e) {
							listener.callBack(REQUEST_FAIL, "数据解析错误");
						}
					}
				});
	}

	/**
	 * The account argument is sent as "rootname" alongside the new and old paths.
	 */
	public void renameFileOrFolder(String newfile, String oldfile,
			String account, final RequestListener listener) {
		String url = getUrl(ApiConstants.API_RENAME_FILE);
		RequestParams params = getRequestParams();
		params.addBodyParameter("newfile", newfile);
		params.addBodyParameter("oldfile", oldfile);
		params.addBodyParameter("rootname", account);

		mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {

							CommonMessageInterface data = mGson.fromJson(
									result, CommonMessageInterface.class);
							// Unlike newFloder, a null decode from an empty body counts as a
							// failure here. A server error is wrapped in the fixed prefix, e.g.
							// message "exists" becomes "重命名失败(exists)".
							if (data != null) {
								if (data.getCode() == REQUEST_SUCCESS_CODE_INT_FIRST) {
									listener.callBack(REQUEST_SUCCESS, "重命名成功");
								} else {
									listener.callBack(REQUEST_FAIL,
											"重命名失败(" + data.getMessage() + ")");
								}
							} else {
								listener.callBack(REQUEST_FAIL, "重命名失败(数据解析失败)");
							}
						} catch (Exception e) {
							listener.callBack(REQUEST_FAIL, "重命名失败(数据解析失败)");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						listener.callBack(REQUEST_FAIL, ErrorUtil.getErrorStringByCode(msg));
					}
				});
	}

	public void downloadFile(String path, String md5, String fileName,
			String target, final RequestListener listener) {
		// The path is encoded into the query string. md5 and fileName are not sent.
		String downloadUrl = getUrl(ApiConstants.API_DOWNLOAD_FILE) + "?path="
				+ Uri.encode(path);
		// The file is written to the local target path; progress is only printed, and on success
		// the listener receives the whole ResponseInfo<File>, so callers must cast the payload.
		// Uri.encode escapes slashes and spaces, e.g. "/a b.txt" becomes "%2Fa%20b.txt".
		mHttpUtils.download(downloadUrl, target, new RequestCallBack<File>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				System.out.println("total=" + total + ";current=" + current
						+ ";isUploading" + isUploading);
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				listener.callBack(REQUEST_SUCCESS, responseInfo);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println("fail=" + msg);
				listener.callBack(REQUEST_FAIL, ErrorUtil.getErrorStringByCode(msg));
			}
		});
	}

	/**
	 * 邀请成员
	 * 
	 * @param path
	 * @param invites
	 * @param listener
	 */
	public void inviteCooperation(String path,
			List<InviteCooperationInfo> invites, final RequestListener listener) {
		// Each invite becomes "email,inviteType,authority" and invites are joined with ";", e.g.
		// two invites give "e1,t1,a1;e2,t2,a2". An empty list sends an empty shareTO value.
		String shareTo = "";

		for (InviteCooperationInfo info : invites) {
			String invite = info.getEmail() + "," + info.getInviteType() + ","
					+ info.getAuthority();
			if (StringUtils.isEmpty(shareTo)) {
				shareTo = invite;
			} else {
				shareTo += ";" + invite;
			}
		}

		String url = getUrl(ApiConstants.API_ADD_COOPERATION);
		RequestParams params = getRequestParams();
		params.addBodyParameter("path", path);
		params.addBodyParameter("shareTO", shareTo);
		// reinvite is always sent as "0"; this method offers no way to change it.
		params.addBodyParameter("reinvite", "0");

		mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						listener.callBack(REQUEST_FAIL, ErrorUtil.getErrorStringByCode(msg));
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Gson gson = new Gson();

						try {
							CommonMessageInterface objResult = gson.fromJson(
									result, CommonMessageInterface.class);
							// A null decode from an empty body throws here and is reported as the
							// parse-error text; on both branches the server message is the
							// payload.
							if (objResult.getCode() == REQUEST_SUCCESS_CODE_INT_FIRST) {
								listener.callBack(REQUEST_SUCCESS, objResult.getMessage());
							} else {
								listener.callBack(REQUEST_FAIL, objResult.getMessage());
							}

						} catch (Exception e) {
							listener.callBack(REQUEST_FAIL, "数据解析异常");
						}
					}
				});
	}

	/**
	 * 获取协作者列表
	 * 
	 * @param path
	 * @param listener
	 */
	public void getCoolaborations(String path, final RequestListener listener) {
		String url = getUrl(ApiConstants.API_COOPERATION_LIST);
		RequestParams params = getRequestParams();
		params.addBodyParameter("path", path);

		mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Gson gson = new Gson();
						try {
							CollaborationInterface objResult = gson.fromJson(
									result, CollaborationInterface.class);
							// On success the listener gets CollaborationInterface.getData(); on a
							// non-matching code it gets the entire raw response body rather than
							// just a message.
							if (objResult.getCode() == REQUEST_SUCCESS_CODE_INT_FIRST) {
								listener.callBack(REQUEST_SUCCESS, objResult.getData());
							} else {
								listener.callBack(REQUEST_FAIL, result);
							}
						} catch (Exception e) {
							listener.callBack(REQUEST_FAIL, "数据解析异常");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						listener.callBack(REQUEST_FAIL, ErrorUtil.getErrorStringByCode(msg));
					}
				});
	}

	/**
	 * 移动文件夹
	 * 
	 * @param allCpOrMvItems
	 * @param listener
	 */
	public void moveFileOrFolder(List<CopyOrMoveItem> allCpOrMvItems,
			final RequestListener listener) {
		String url = getUrl(ApiConstants.API_MOVE_FILE);
		RequestParams params = getRequestParams();
		// Each item adds another body parameter under the same key "path" with the value
		// "origin|target", so moving two items sends path=/a|/dst and path=/b|/dst as separate
		// fields.
		for (CopyOrMoveItem item : allCpOrMvItems) {
			params.addBodyParameter("path", item.originPath + "|"
					+ item.targetPath);
		}

		// 发送请求
		mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;

						try {
							CopyFileInterface objResult = mGson.fromJson(result,
									CopyFileInterface.class);
							// Three levels decide the outcome: the top-level code, then a
							// non-empty data list, then the code of the first ReturnData only,
							// compared with REQUEST_SUCCESS_RESULT ignoring case. Results for
							// later items in the list are never examined.
							if (objResult.getCode() == REQUEST_SUCCESS_CODE_INT_FIRST) {
								if (objResult.getData() != null) {
									List<CopyFileInterface.ReturnData> lstReturnDatas = objResult
											.getData();
									if (lstReturnDatas != null
											&& lstReturnDatas.size() > 0) {
										CopyFileInterface.ReturnData res = lstReturnDatas.get(0);
										if (REQUEST_SUCCESS_RESULT.equalsIgnoreCase(res
												.getCode())) {
											listener.callBack(REQUEST_SUCCESS,
													res.getMessage());
										} else {
											listener.callBack(REQUEST_FAIL,
													res.getMessage());
										}
									} else {
										// A matching top-level code with an empty result list
										// still counts as a failure, reported with a fixed text.
										listener.callBack(REQUEST_FAIL, "操作失败");
									}
								} else {
									listener.callBack(REQUEST_FAIL, objResult.getMessage());
								}
							} else {
								listener.callBack(REQUEST_FAIL, objResult.getMessage());
							}

						} catch (Exception e) {
							listener.callBack(REQUEST_FAIL, "数据解析出错");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						listener.callBack(REQUEST_FAIL, ErrorUtil.getErrorStringByCode(msg));
					}
				});
	}

	/**
	 * 复制文件夹
	 * 
	 * @param allCpOrMvItems
	 * @param listener
	 */
	public void copyFileOrFolder(List<CopyOrMoveItem> allCpOrMvItems,
			final RequestListener listener) {
		// Request building and response handling match moveFileOrFolder step for step; only the
		// endpoint constant differs.
		String url = getUrl(ApiConstants.API_COPY_FILE);
		RequestParams params = getRequestParams();

		for (CopyOrMoveItem item : allCpOrMvItems) {
			params.addBodyParameter("path", item.originPath + "|"
					+ item.targetPath);
		}

		// 发送请求
		mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;

						try {
							CopyFileInterface objResult = mGson.fromJson(result,
									CopyFileInterface.class);
							if (objResult.getCode() == REQUEST_SUCCESS_CODE_INT_FIRST) {
								if (objResult.getData() != null) {
									List<CopyFileInterface.ReturnData> lstReturnDatas = objResult
											.getData();
									if (lstReturnDatas != null
											&& lstReturnDatas.size() > 0) {
										CopyFileInterface.ReturnData res = lstReturnDatas.get(0);
										if (REQUEST_SUCCESS_RESULT.equalsIgnoreCase(res
												.getCode())) {
											listener.callBack(REQUEST_SUCCESS,
													res.getMessage());
										} else {
											listener.callBack(REQUEST_FAIL,
													res.getMessage());
										}
									} else {
										listener.callBack(REQUEST_FAIL, "操作失败");
									}
								} else {
									listener.callBack(REQUEST_FAIL, objResult.getMessage());
								}
							} else {
								listener.callBack(REQUEST_FAIL, objResult.getMessage());
							}

						} catch (Exception e) {
							listener.callBack(REQUEST_FAIL, "数据解析出错");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						listener.callBack(REQUEST_FAIL, ErrorUtil.getErrorStringByCode(msg));
					}
				});
	}

	/**
	 * 发送文件
	 * 
	 * @param path
	 * @param email
	 * @param content
	 * @param listener
	 */
	public void sendFile(String path, String email, String content,
			final RequestListener listener) {
		String url = getUrl(ApiConstants.API_SEND_FILE);

		RequestParams params = getRequestParams();
		params.addBodyParameter("path", path);
		params.addBodyParameter("email", email);
		params.addBodyParameter("content", content);
		// The language value comes from the language_option string resource, so it follows
		// whichever resource locale the app resolves at call time.
		params.addBodyParameter("language", BaseDao.getAppContext()
				.getResources().getString(R.string.language_option));

		// 发送请求
		mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							CommonMessageInterface objResult = mGson.fromJson(
									result, CommonMessageInterface.class);
							if (objResult.getCode() == REQUEST_SUCCESS_CODE_INT_FIRST) {
								listener.callBack(REQUEST_SUCCESS, objResult.getMessage());
							} else {
								listener.callBack(REQUEST_FAIL, objResult.getMessage());
							}
						} catch (Exception e) {
							listener.callBack(REQUEST_FAIL, "数据解析出错");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						listener.callBack(REQUEST_FAIL, ErrorUtil.getErrorStringByCode(msg));
					}
				});
	}

	/**
	 * 更新单个文件
	 * 
	 * @param path
	 * @param version
	 * @param listener
	 */
	public void updateFile(String path, String version,
			final RequestListener listener) {
		String url = getUrl(ApiConstants.API_UPDATE);

		// Path and version are joined with ":" without encoding, e.g. "/a.txt" and "3" give
		// "/a.txt:3", because the value travels as a POST body parameter.
		String fileInfo = path + ":" + version;
		RequestParams params = getRequestParams();
		params.addBodyParameter("fileInfo", fileInfo);

		// 发送请求
		mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						System.out.println(result);
						try {
							UpdateDataInterface objData = mGson.fromJson(result,
									UpdateDataInterface.class);
							if (objData.getCode() == REQUEST_SUCCESS_CODE_INT_FIRST) {
								listener.callBack(REQUEST_SUCCESS, objData.getData());
							} else {
								// A non-matching code reports a fixed text and drops the server's
								// message; success passes UpdateDataInterface.getData() unchanged.
								listener.callBack(REQUEST_FAIL, "请求失败");
							}
						} catch (Exception e) {
							listener.callBack(REQUEST_FAIL, "数据解析异常");
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						listener.callBack(REQUEST_FAIL, ErrorUtil.getErrorStringByCode(msg));
					}
				});
	}

	/**
	 * 更新多个文件
	 * 
	 * @param models
	 * @param listener
	 */
	public void updateFiles(List<FileModel> models,
			final RequestListener listener) {
		String url = getUrl(ApiConstants.API_UPDATE);

		// Builds a GET query with one fileInfo per model, its path encoded, e.g.
		// "?fileInfo=%2Fa.txt:3&fileInfo=%2Fb.txt:5". With no models the URL ends in a bare "?".
		String query = "?";

		// The counter only tells the first model apart so that it gets no leading "&"; every later
		// model is appended with one.
		int i = 0;
		for (FileModel model : models) {
			if (i == 0) {
				query += "fileInfo=" + Uri.encode(model.getRemotePath()) + ":"
						+ model.getVersion();
			} else {
				query += "&fileInfo=" + Uri.encode(model.getRemotePath()) + ":"
						+ model.getVersion();
			}
			i++;
		}

		url += query;

		// This call is a GET with everything in the URL and no RequestParams object. Parameters
		// that getRequestParams adds in the other methods are therefore not attached here.
		mHttpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				System.out.println(result);
				try {
					UpdateDataInterface objData = mGson.fromJson(result,
							UpdateDataInterface.class);
					if (objData.getCode() == REQUEST_SUCCESS_CODE_INT_FIRST) {
						// The inner try separates a missing data object, where getData() returns
						// null and getResult() throws, from a parse error. That case is reported
						// as "暂无更新" rather than the outer parse-failure text.
						try {
							UpdateDataInterface.UpadteData data = objData
									.getData();
							listener.callBack(REQUEST_SUCCESS, data.getResult());
						} catch (Exception e) {
							listener.callBack(REQUEST_FAIL, "暂无更新");
						}

					} else {
						// A non-matching code passes the whole raw response body to the listener,
						// as getCoolaborations does.
						listener.callBack(REQUEST_FAIL, result);
					}
				} catch (Exception e) {
					e.printStackTrace();
					listener.callBack(REQUEST_FAIL, "数据解析异常");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				listener.callBack(REQUEST_FAIL, ErrorUtil.getErrorStringByCode(msg));
			}
		});
	}
}
