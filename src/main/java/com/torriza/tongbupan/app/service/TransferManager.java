/*
 * Keeps the signed-in user's list of downloads and uploads, starts the HTTP requests that move
 * each file, and mirrors every progress event into the database and into caller callbacks. A
 * download is one request, and its DownloadRequestCallBack saves the record on every event. An
 * upload is a chain of requests driven from inside the callbacks. A GET for container info picks
 * the upload type, then parts are sent one request at a time, each success starting the next. An
 * "aliyun" upload ends with two completion requests. The shared mTransferInfoList, plus each
 * UploadInfo's handler, stage, size uploaded and display callback, are the state every step reads
 * and rewrites.
 */
package com.torriza.tongbupan.app.service;

import android.content.Context;
import android.database.Cursor;

import com.torriza.base.utils.MD5Util;
import com.torriza.tongbupan.app.bussiness.BaseBussiness;
import com.torriza.tongbupan.app.common.Constants;
import com.torriza.tongbupan.app.common.PreferenceConstants;
import com.torriza.tongbupan.app.db.BaseDao;
import com.torriza.tongbupan.app.db.model.FileModel;
import com.torriza.tongbupan.app.db.model.User;
import com.torriza.tongbupan.app.interfaces.ApiConstants;
import com.torriza.tongbupan.app.network.BaseHttpTransfer;
import com.torriza.tongbupan.app.network.NetworkConfig;
import com.torriza.tongbupan.ui.common.Session;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.converter.ColumnConverter;
import com.lidroid.xutils.db.converter.ColumnConverterFactory;
import com.lidroid.xutils.db.sqlite.ColumnDbType;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.FormBodyPart;
import com.lidroid.xutils.http.client.multipart.HttpMultipartMode;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.ByteArrayBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.lidroid.xutils.util.LogUtils;
import com.calvovex.pan.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.http.HttpStatus;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class TransferManager {
	
	/**
	 * Holds downloads and uploads in one list, and the index-based methods address entries by
	 * their position in it. Uploads are added here only, while downloads are also written to the
	 * database.
	 */
	private List<TransferInfo> mTransferInfoList = null;
	
	private Context mContext;
	private BaseBussiness mBaseBussiness;
	private User mUser;

	/**
	 * Binds the manager to whatever user Session holds at construction time, so a later change of
	 * user is not seen by an existing instance.
	 */
	public TransferManager(Context context) {
		super();
		this.mContext = context;
		mBaseBussiness = new BaseBussiness(mContext);
		// Registers the converter before records are read, so that the xUtils database layer can
		// map the stored integer state column back to HttpHandler.State while loading the list
		// below. The registration runs again on every construction.
		ColumnConverterFactory.registerColumnConverter(HttpHandler.State.class, new HttpHandlerStateConverter());
		// Session.getUser() must be non-null here, because its id is read on the next statement
		// and again in both add methods.
		mUser  = Session.getUser();
		
        // Reloads the transfers saved earlier for this user id, so stopped or backed-up downloads
        // reappear after a restart.
        mTransferInfoList = BaseDao.getDownloadInfoListFromDB( mUser.getUser_id() );
        // A null result from the DAO becomes an empty list, so that size, get and add never meet a
        // null field.
        if(mTransferInfoList==null){
        	mTransferInfoList = new ArrayList<TransferInfo>();
        }
	}
	
	//得到传输列表项的大小
	public int getTransferInfoListCount(){
		// Counts uploads as well as downloads, since both share the list.
		return mTransferInfoList.size();
	}
	
	public List<TransferInfo> getTransferInfoList(){
		// Returns the live list rather than a copy, so a caller that adds or removes entries
		// changes what every index-based method here sees.
		return mTransferInfoList;
	}
	
	public TransferInfo getTransferInfo(int index){
		// Throws IndexOutOfBoundsException for an index outside 0 to size minus one.
		return mTransferInfoList.get(index);
	}
	
	/**
	 * 下载
	 */
	public void addNewDownload(FileModel fileModel, String localTargetPath, final RequestCallBack<File> fileCallBack) throws DbException {
		
		// Creates a fresh record for every call, so asking for the same file twice gives two
		// entries and two database rows.
		final DownloadInfo downloadInfo = new DownloadInfo();
		
		// Tags the record with the user id, which is how the constructor finds it again for the
		// same user.
		downloadInfo.setUser_id( mUser.getUser_id() );
		//下载URL地址的定义
		String encodePath = fileModel.getRemotePath();
		// Encodes the whole remote path as one query value, so slashes and spaces survive. For
		// example, "/a b/c.txt" becomes "%2Fa+b%2Fc.txt". If the encoding is unsupported, the raw
		// path is used and the error is only printed.
		try{
			encodePath =URLEncoder.encode(encodePath, Constants.UTF_CODE);
		}catch(UnsupportedEncodingException e){
			System.out.println( "UnsupportedEncodingException : " + e.getMessage());
		}
		String download_url = mBaseBussiness.getUrl(ApiConstants.API_DOWNLOAD_FILE);
		download_url = download_url + "?path="+encodePath;
		downloadInfo.setDownloadUrl(download_url);
		
		// Both flags are stored false. The first request below uses the overload without them, and
		// resumeDownload later passes these stored values.
		downloadInfo.setAutoRename(false);
		downloadInfo.setAutoResume(false);
		downloadInfo.setMd5(fileModel.getMd5());
		downloadInfo.setFileServerpath(fileModel.getRemotePath());
		downloadInfo.setFileName(fileModel.getFilename());
		downloadInfo.setLocalPath(localTargetPath);
		
		// Uses the shared HttpUtils from BaseHttpTransfer and resets its user agent before every
		// request.
		HttpUtils http = BaseHttpTransfer.getInstance(mContext);
		http.configUserAgent( NetworkConfig.getUserAgentString() );
		// Writes the response body to localTargetPath. DownloadRequestCallBack wraps the caller's
		// callback so that the record is updated before the caller hears of each event.
		HttpHandler<File> handler = http.download(
										downloadInfo.getDownloadUrl(), 
										localTargetPath, 
										new DownloadRequestCallBack(downloadInfo, fileCallBack));
		
		// The handler is attached only after download() returns, which is why every callback
		// null-checks downloadInfo.getHandler() before copying its state.
		downloadInfo.setHandler(handler);
		downloadInfo.setState(handler.getState());
		// Adds the record to the list first and then inserts its database row, so the in-memory
		// list and the stored rows stay in step for later saves.
		mTransferInfoList.add( downloadInfo );
		BaseDao.createNewDownloadInfoRecord( downloadInfo );
		
		//标记文件尚未下载完成
		fileModel.setDownloadFinished(false);
		BaseDao.saveOrUpdateDBRecord( fileModel );
	}
	
	/**
	 * 上传文件
	 * @param file
	 * @param currentPath
	 * @param baseCallBack
	 * @param fileListActivityCallBack
	 * @throws DbException
	 */
	public void addNewUpload(File file,String currentPath,final RequestCallBack<String> baseCallBack, final RequestCallBack<String> fileListActivityCallBack) throws DbException{
		// Every upload begins in stage 1. Each callback checks the stage before acting, so the
		// chain advances only through the expected order: 1, then 2, then 3 for "aliyun", then 4.
		final UploadInfo uploadInfo = new UploadInfo(UploadInfo.UploadStage.UPLOADSTAGE_1_GETCONTINFO);
		
		uploadInfo.setUser_id( mUser.getUser_id() );
		// The MD5 of the local file is computed here, before any request is made. It is sent with
		// the info request and again with every part or completion call.
		uploadInfo.setMd5(MD5Util.md5sum(file.getAbsolutePath()));
		uploadInfo.setFileSize(file.length());
		uploadInfo.setFileName(file.getName());
		uploadInfo.setLocalPath(file.getAbsolutePath());
		// Joins folder and name directly, so currentPath must end with "/". For example, "/docs/"
		// plus "a.txt" gives "/docs/a.txt", and getFileContainerFolder recovers "/docs/" from it.
		uploadInfo.setRemotePath(currentPath + file.getName());
		uploadInfo.setFileListActivityCallBack(fileListActivityCallBack);
		
		//上传URL地址的定义
		String encodePath = currentPath;
		String encodeFileName = uploadInfo.getFileName();
		try{
			encodePath = URLEncoder.encode(encodePath, Constants.UTF_CODE);
			encodeFileName = URLEncoder.encode(encodeFileName, Constants.UTF_CODE);
		}catch(UnsupportedEncodingException e){
			System.out.println( "UnsupportedEncodingException : " + e.getMessage());
		}
		// The server prefix is BASE_PATH plus the address stored in preferences, with a built-in
		// default when none is saved. The same pattern is repeated in the other request builders.
		String prefixUrl = ApiConstants.BASE_PATH + PreferenceConstants.getSharepreferenceValue(mContext, PreferenceConstants.ADDRESS_SET, "storage.example");
		String getconfinfo_url;
		// Session.is_private_cloud selects the v2 container-info endpoint, and every other session
		// uses v4.
		if(Session.is_private_cloud){
			getconfinfo_url = prefixUrl + "/review/file/getcontinfo/v2/";
		}else{
			getconfinfo_url = prefixUrl + "/review/file/getcontinfo/v4/";
		}
		// On this first request uploadId is sent empty and blocksize as -1. The server's reply
		// supplies the real upload id and, for "aliyun", the block size.
		getconfinfo_url = getconfinfo_url + "?path="+encodePath;
		getconfinfo_url = getconfinfo_url + "&uploadedFile="+encodeFileName;
		getconfinfo_url = getconfinfo_url + "&md5="+uploadInfo.getMd5();
		getconfinfo_url = getconfinfo_url + "&uploadId=";
		getconfinfo_url = getconfinfo_url + "&blocksize=-1";
		getconfinfo_url = getconfinfo_url + "&filesize="+file.length();
		getconfinfo_url = getconfinfo_url + "&encrypted="+"unkown";
		getconfinfo_url = getconfinfo_url + "&language="+ BaseDao.getAppContext().getResources().getString(R.string.language_option);

		HttpUtils http = BaseHttpTransfer.getInstance(mContext);
		http.configUserAgent( NetworkConfig.getUserAgentString() );

		RequestParams params = new RequestParams();
		
		// The upload enters the list before the request is sent, but it is never written as a
		// database row here. It therefore survives a restart only through the bulk saves in
		// stopAllDownload and backupDownloadInfoList.
		mTransferInfoList.add(uploadInfo);
		// Sends the GET with empty params. GetContInfoRequestCallBack parses the reply and starts
		// the part uploads.
		HttpHandler<String> handler = http.send( HttpRequest.HttpMethod.GET, 
									getconfinfo_url, 
									params, 
									new GetContInfoRequestCallBack(uploadInfo, baseCallBack));
		// Each request in the chain replaces this handler, so that cancelling through
		// removeDownload always reaches the request currently running.
		uploadInfo.setHandler(handler);
		uploadInfo.setState(handler.getState());
	}
	
	/**
	 * Sends exactly one pending part per call. PartUploadRequestCallBack.onSuccess calls this
	 * again, so the parts go out strictly one after another. Calls made in any other stage do
	 * nothing.
	 */
	public void transferUploadPartAliyun(final UploadInfo uploadInfo, RequestCallBack<String> callback){
		if(UploadInfo.UploadStage.UPLOADSTAGE_2_UPLOADFILEPARTS == uploadInfo.getUploadStage()){
			// An empty pending list means every part has been sent. The stage moves to 3 before
			// the completion request, because the completion callback acts only in that stage.
			if(uploadInfo.getAllUploadPartInfos().isEmpty()){
				//已经完成了分块上传动作,需要通知OSS
				uploadInfo.setUploadStage(UploadInfo.UploadStage.UPLOADSTAGE_3_CALLCOMPLETEURL);
				completeAliyunUploadNotifyOSS(uploadInfo);
				return;
			}
			
			// Parts are taken from the front in the order the server listed them. Each part is
			// removed before its request is sent, so this method never sends it a second time.
			UploadPartInfo curUploadPartInfo = uploadInfo.getAllUploadPartInfos().remove(0);
			
			// Uses a new HttpUtils instead of the shared BaseHttpTransfer instance, because the
			// PUT goes to the per-part URL the server returned.
			HttpUtils http = new HttpUtils();
			http.configUserAgent( NetworkConfig.getUserAgentString() );
			RequestParams params = new RequestParams();
			params.addHeader("Accept", "*/*");
			params.addHeader("Accept-Encoding", "gzip,deflate");
			params.addHeader("Content-Type", "application/zip");
			
			try{
				FileInputStream in = new FileInputStream(curUploadPartInfo.getLocalPath());
				// The int cast holds because GetContInfoRequestCallBack only accepts a block size
				// from 1 to Integer.MAX_VALUE, and no part is larger than the block size.
				byte[] fileBlockByte = new byte[(int)curUploadPartInfo.getPartSize()];
				// The offset is the block size times the part's position in the server list. For
				// example, block 5242880 and index 2 give offset 10485760. This works because
				// every part before the last one is exactly one block long.
				long offestBegin = uploadInfo.getBlockSize() * curUploadPartInfo.getBlockPartIndex();
				int partSize = (int)curUploadPartInfo.getPartSize();
				try{
					in.skip(offestBegin);
					in.read(fileBlockByte, 0, partSize);
				}finally{
					in.close();
				}
				// The raw bytes of the part are the whole PUT body, with no multipart wrapping.
				params.setBodyEntity(new ByteArrayEntity(fileBlockByte));
				
				HttpHandler<String> handler = http.send( HttpRequest.HttpMethod.PUT, 
										curUploadPartInfo.getUploadUrl(), 
										params,
										new PartUploadRequestCallBack(curUploadPartInfo, uploadInfo, callback));
				// The next part is started only from PartUploadRequestCallBack.onSuccess, so
				// cancelling this handler stops the chain at this part.
				uploadInfo.setHandler(handler);
			}catch(FileNotFoundException fe){
				failUpload(uploadInfo, fe);
			}catch(IOException e){
				failUpload(uploadInfo, e);
			}
		}
	}
	
	/**
	 * Sends the next chunk, which starts at sizeUploaded. PartUploadRequestCallBack advances
	 * sizeUploaded and calls this again for as long as the server answers 206.
	 */
	public void transferUploadPartEmacle(final UploadInfo uploadInfo, RequestCallBack<String> callback){
		if(UploadInfo.UploadStage.UPLOADSTAGE_2_UPLOADFILEPARTS == uploadInfo.getUploadStage()){
			long sizeUploaded = uploadInfo.getSizeUploaded();
			long fileSize = uploadInfo.getFileSize();
			
			// The block size is one tenth of the file, clamped between 512 KiB and 10 MiB. A 2 MB
			// file gives 524288. A 40 MiB file gives 4 MiB. A 200 MiB file gives 20 MiB, which is
			// capped at 10 MiB.
			long emacle_upload_blocksize_min = 1024 * 1024 / 2;
			long emacle_upload_blocksize_max = 10 * 1024 * 1024;
			long actual_upload_blocksize;
			if(fileSize / 10 < emacle_upload_blocksize_min) {
				actual_upload_blocksize = emacle_upload_blocksize_min;
			}else if(fileSize / 10 > emacle_upload_blocksize_max){
				actual_upload_blocksize = emacle_upload_blocksize_max;
			}else{
				actual_upload_blocksize = fileSize / 10;
			}
			
			// A negative count, or one past the end of the file, restarts the upload from byte 0
			// rather than seeking outside the file.
			if(sizeUploaded < 0 || sizeUploaded > uploadInfo.getFileSize()){
				sizeUploaded = 0;
				uploadInfo.setSizeUploaded(sizeUploaded);
			}
			
			HttpUtils http = BaseHttpTransfer.getInstance(mContext);
			http.configUserAgent( NetworkConfig.getUserAgentString() );
			String prefixUrl = ApiConstants.BASE_PATH + PreferenceConstants.getSharepreferenceValue(mContext, PreferenceConstants.ADDRESS_SET, "storage.example");
			String emacleUploadUrl = prefixUrl + ApiConstants.API_UPLOAD_FILE ;
			
			RequestParams params = new RequestParams();
			params.addHeader("Accept", "*/*");
			params.addHeader("Accept-Encoding", "gzip,deflate");
			// The Expect header asks the server to accept the request before the body is sent.
			params.addHeader("Expect", "100-Continue");
			
			MultipartEntity multiPartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			
			try{
				// The chunk is whichever is smaller, the bytes left or the block size. For
				// example, a 1,000,000-byte file with 600,000 sent and a 524,288 block gives a
				// 400,000-byte chunk.
				long curPartSize = uploadInfo.getFileSize() - sizeUploaded < actual_upload_blocksize ? uploadInfo.getFileSize() - sizeUploaded : actual_upload_blocksize;
				// The chunk size is zero when the server already holds the whole file. A request
				// still goes out, with an empty body and datalen 0, and the server's reply drives
				// the finish.
				boolean noNeedToTransferContent = (curPartSize == 0);
				byte[] fileBlockByte = null;
				if(noNeedToTransferContent == false){
					// The int cast is bounded by the 10 MiB maximum block size.
					fileBlockByte = new byte[(int)curPartSize];
					FileInputStream in = new FileInputStream(uploadInfo.getLocalPath());
					try{
						in.skip(sizeUploaded);
						in.read(fileBlockByte, 0, (int)curPartSize);
					}finally{
						in.close();
					}
				}
				
				// This part object only carries the chunk size to the callback, which adds it to
				// sizeUploaded when the server accepts the chunk.
				UploadPartInfo curUploadPartInfo = new UploadPartInfo();
				curUploadPartInfo.setPartSize(curPartSize);
				
				// append is "1" once any bytes are on the server. The first chunk sends "0".
				multiPartEntity.addPart("append", new StringBody(sizeUploaded > 0 ? "1" : "0"));
				multiPartEntity.addPart("resume", new StringBody("1"));
				// The form carries the folder, not the full remote path. The file name travels in
				// the content disposition built below.
				multiPartEntity.addPart("path", new StringBody(getFileContainerFolder(uploadInfo.getRemotePath())));
				multiPartEntity.addPart("uploadId", new StringBody(uploadInfo.getUploadId()));
				multiPartEntity.addPart("md5", new StringBody(uploadInfo.getMd5()));
				multiPartEntity.addPart("base", new StringBody("0"));
				multiPartEntity.addPart("filelen", new StringBody(Long.toString(uploadInfo.getFileSize())));
				multiPartEntity.addPart("datalen", new StringBody(Long.toString(curPartSize)));
				String contentDisposition = "form-data; name=\"uploadedFile\"; filename=\"" + uploadInfo.getFileName() + "\"";
				// The file part is built with an explicit content disposition, so the multipart
				// body names the field "uploadedFile" and carries the file name. When the chunk
				// size is zero, an empty string body takes the place of the bytes.
				FormBodyPart fbp = new FormBodyPart("", noNeedToTransferContent ? new StringBody("") : new ByteArrayBody(fileBlockByte,null), contentDisposition);
				multiPartEntity.addPart(fbp);
				
				params.setBodyEntity(multiPartEntity);
				
				HttpHandler<String> handler = http.send( HttpRequest.HttpMethod.POST, 
										emacleUploadUrl, 
										params,
										new PartUploadRequestCallBack(curUploadPartInfo, uploadInfo, null));
				uploadInfo.setHandler(handler);
			}catch(FileNotFoundException fe){
				failUpload(uploadInfo, fe);
			}catch(IOException e){
				failUpload(uploadInfo, e);
			}
		}
	}
	
	/** A part that cannot be read, or a reply that cannot be parsed, ends the upload as failed. */
	private void failUpload(UploadInfo uploadInfo, Exception e) {
		// The state is set directly, because no HTTP handler event will report this failure. The
		// display callback, if one is set, gets the exception wrapped as an HttpException.
		uploadInfo.setState(HttpHandler.State.FAILURE);
		RequestCallBack<String> transferdisplayInfoCallBack = uploadInfo.getTransferDisplayCallBack();
		if(transferdisplayInfoCallBack != null)
		{
			transferdisplayInfoCallBack.onFailure(new HttpException(e), e.getMessage());
		}
	}
	
	/**
	 * First completion step for "aliyun". It posts an XML list of part numbers and ETags to the
	 * complete URL the server gave in stage 1. The step-1 tag on the callback then triggers
	 * completeAliyunUploadNotifyEmacle.
	 */
	public void completeAliyunUploadNotifyOSS(UploadInfo uploadInfo) {
		HttpUtils http = new HttpUtils();
		http.configUserAgent( NetworkConfig.getUserAgentString() );
		RequestParams params = new RequestParams();
		params.addHeader("Accept", "*/*");
		params.addHeader("Accept-Encoding", "gzip,deflate");
		params.addHeader("Content-Type", "application/zip");
		
		DocumentBuilderFactory dFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;
		try {
			builder = dFactory.newDocumentBuilder();
			Document dom = builder.newDocument();
			Element root = dom.createElement("CompleteMultipartUpload");
			
			Map<Integer, String> partNumToEtagMap = uploadInfo.getPartNumToEtagMap();
			// Walks part numbers from 1 upward and stops at the first missing key, so the stored
			// numbers must run without gaps from 1. For example, keys {1,2,3} give three Part
			// elements, while {1,3} gives only part 1.
			int i = 1;
			while(partNumToEtagMap.containsKey(i))
			{
				Element partNumElement = dom.createElement("PartNumber");
				Text partNumVale = dom.createTextNode(String.valueOf(i));
				partNumElement.appendChild(partNumVale);
				Element etagElement = dom.createElement("ETag");
				Text etagVale = dom.createTextNode(partNumToEtagMap.get(i));
				etagElement.appendChild(etagVale);
				
				Element partElement = dom.createElement("Part");
				partElement.appendChild(partNumElement);
				partElement.appendChild(etagElement);
				
				root.appendChild(partElement);
				i++;
			}
			// The root is attached only after all Part children are built. A DOM document accepts
			// a single root element.
			dom.appendChild(root); 
			
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer t = tf.newTransformer(); 
			t.setOutputProperty(OutputKeys.ENCODING, Constants.UTF_CODE); 

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			t.transform(new DOMSource(dom), new StreamResult(bos));
			String completeBodyStr = bos.toString();
			System.out.println("completeBodyStr : " + completeBodyStr);
			// Drops everything up to the first ">", which removes the XML declaration the
			// transformer writes first. For example, "<?xml ...?><CompleteMultipartUpload>..."
			// becomes "<CompleteMultipartUpload>...".
			int xmlHeaderIdx = completeBodyStr.indexOf(">");
			completeBodyStr = completeBodyStr.substring(xmlHeaderIdx + 1, completeBodyStr.length());
			params.setBodyEntity(new StringEntity(completeBodyStr));
		} catch (ParserConfigurationException e1) {
			System.out.println("dFactory.newDocumentBuilder throw ParserConfigurationException");
		} catch (TransformerConfigurationException e) {
			System.out.println("tf.newTransformer() throw TransformerConfigurationException");
		} catch (TransformerException e) {
			System.out.println("t.transform throw TransformerException");
		} catch (UnsupportedEncodingException e1) {
	    	System.out.println("params.setBodyEntity throw UnsupportedEncodingException");
		}
		
		HttpHandler<String> handler = http.send( HttpRequest.HttpMethod.POST, 
				uploadInfo.getAliyunCompleteUrl(), 
				params,
				new OSSUploadCompleteRequestCallBack(uploadInfo,"aliyun_complete_step_1", null));
		uploadInfo.setHandler(handler);
	}
	
	/**
	 * Second completion step for "aliyun". It tells the application server that the multipart
	 * upload is done. OSSUploadCompleteRequestCallBack then checks the JSON reply before the
	 * upload counts as finished.
	 */
	public void completeAliyunUploadNotifyEmacle(UploadInfo uploadInfo) {
		HttpUtils http = BaseHttpTransfer.getInstance(mContext);
		http.configUserAgent( NetworkConfig.getUserAgentString() );
		String prefixUrl = ApiConstants.BASE_PATH + PreferenceConstants.getSharepreferenceValue(mContext, PreferenceConstants.ADDRESS_SET, "storage.example");
		String encodeRemotePath = uploadInfo.getRemotePath();
		// A null remote path makes encode throw NullPointerException. The catch then keeps the
		// unencoded value instead of stopping the call.
		try{
			encodeRemotePath = URLEncoder.encode(encodeRemotePath, Constants.UTF_CODE);
		}catch(UnsupportedEncodingException e){
			System.out.println( "UnsupportedEncodingException : " + e.getMessage());
		}catch(NullPointerException e){
			encodeRemotePath = uploadInfo.getRemotePath();
		}
		String emacleComleteUrl = prefixUrl + "/review/file/completemultiupload/" ;
		emacleComleteUrl = emacleComleteUrl + "?uploadId="+uploadInfo.getUploadId();
		emacleComleteUrl = emacleComleteUrl + "&md5="+uploadInfo.getMd5();
		emacleComleteUrl = emacleComleteUrl + "&path="+encodeRemotePath;
		emacleComleteUrl = emacleComleteUrl + "&siguploaded=false";
		emacleComleteUrl = emacleComleteUrl + "&language="+ BaseDao.getAppContext().getResources().getString(R.string.language_option);
		RequestParams params = new RequestParams();
		params.addHeader("Accept", "*/*");
		params.addHeader("Accept-Encoding", "gzip,deflate");
		
		HttpHandler<String> handler = http.send( HttpRequest.HttpMethod.GET, 
										emacleComleteUrl, 
										params,
										new OSSUploadCompleteRequestCallBack(uploadInfo, "aliyun_complete_step_2", null));
		uploadInfo.setHandler(handler);
		
	}
	
    /**
     * Entries that are not downloads are ignored. An upload at this index is not resumed.
     */
    public void resumeDownload(int index,final RequestCallBack<File> callback) throws DbException {
    	TransferInfo transferInfo = mTransferInfoList.get(index);
    	if(transferInfo instanceof DownloadInfo){
    		resumeDownload(transferInfo, callback);
    	}
    }

    public void resumeDownload(TransferInfo transferInfo,final RequestCallBack<File> callback) throws DbException {
    	if(transferInfo instanceof DownloadInfo){
    		DownloadInfo downloadInfo = (DownloadInfo)transferInfo;
			
    		HttpUtils http = BaseHttpTransfer.getInstance(mContext);
	        http.configUserAgent( NetworkConfig.getUserAgentString() );

	        
			// A download record sends a normal download with its stored resume and rename flags.
			// Any other record posts the existing local file, with its path and md5, to the same
			// URL. If that file is missing, no request is made and the old handler stays.
			if(downloadInfo.isDownload()){
		        HttpHandler<File> handler = http.download( 
		        		downloadInfo.getDownloadUrl(), 
		                downloadInfo.getLocalPath(), 
		                downloadInfo.isAutoResume(), 
		                downloadInfo.isAutoRename(), 
		                new DownloadRequestCallBack(downloadInfo, callback));
		        downloadInfo.setHandler(handler);
		        downloadInfo.setState(handler.getState());
			}else{
				
				File file = new File(downloadInfo.getLocalPath());
				
				if(file.exists()){
					
					RequestParams params = new RequestParams();
					params.addBodyParameter("path", downloadInfo.getFileServerpath());
					params.addBodyParameter("md5", downloadInfo.getMd5());
					params.addBodyParameter("file", file);
					params.setHeader("filelen", ""+file.length());
					
			        HttpHandler<File> handler = http.send( 
			        		HttpRequest.HttpMethod.POST,
			        		downloadInfo.getDownloadUrl(),
			        		params,
			        		new DownloadRequestCallBack(downloadInfo, callback));
			        downloadInfo.setHandler(handler);
			        downloadInfo.setState(handler.getState());
				}
				
				
			}
	        // The record is saved whichever branch ran, so its stored handler state reflects this
	        // attempt.
	        BaseDao.saveOrUpdateDBRecord( downloadInfo );
    	}
    }
	
	public void removeDownload(int index) throws DbException {
		TransferInfo transferInfo = mTransferInfoList.get(index);
		removeDownload(transferInfo);
    }

	/**
	 * Removes the entry from the list before anything else, so later indexes shift down by one
	 * even if cancel or the delete throws.
	 */
	public void removeDownload(TransferInfo transferInfo) throws DbException {
		 //从列表中移除
		mTransferInfoList.remove(transferInfo);

		if(transferInfo instanceof DownloadInfo){
			DownloadInfo downloadInfo = (DownloadInfo)transferInfo;
			//停掉任务
			HttpHandler<File> handler = downloadInfo.getHandler();
	        if (handler != null && !handler.isCancelled()) {
	            handler.cancel();
	        }
	        //数据库中删除对应记录
	        BaseDao.deleteDBRecourd( downloadInfo );
		}else{
			// Every entry that is not a DownloadInfo is treated as an UploadInfo. Another subtype
			// would throw ClassCastException here.
			UploadInfo uploadInfo = (UploadInfo)transferInfo;
			HttpHandler<String> handler = uploadInfo.getHandler();
	        if (handler != null && !handler.isCancelled()) {
	            handler.cancel();
	        }
		}
    }
	
	public void stopDownload(int index) throws DbException {
		TransferInfo transferInfo = mTransferInfoList.get(index);
		if(transferInfo instanceof DownloadInfo){
			stopDownload(transferInfo);
		}
    }
	
	/**
	 * A live handler is cancelled, and its onCancelled callback records the new state. With no
	 * handler, or one already cancelled, the state is set to CANCELLED directly so the record
	 * still reads as stopped.
	 */
	public void stopDownload(TransferInfo transferInfo) throws DbException {
		if(transferInfo instanceof DownloadInfo){
			DownloadInfo downloadInfo = (DownloadInfo)transferInfo;
			HttpHandler<File> handler = downloadInfo.getHandler();
	        if (handler != null && !handler.isCancelled()) {
	            handler.cancel();
	        } else {
	            downloadInfo.setState(HttpHandler.State.CANCELLED);
	        }

	        BaseDao.saveOrUpdateDBRecord( downloadInfo );
		}
    }
	
	/**
	 * Applies the same stop rule to every download and leaves uploads running. It then saves the
	 * whole list, uploads included, in one call.
	 */
	public void stopAllDownload() throws DbException {

        for (TransferInfo transferInfo : mTransferInfoList) {
        	if(transferInfo instanceof DownloadInfo){
	        	DownloadInfo downloadInfo = (DownloadInfo)transferInfo;
	            HttpHandler<File> handler = downloadInfo.getHandler();
	            
	            if (handler != null && !handler.isCancelled()) {
	                handler.cancel();
	            } else {
	                downloadInfo.setState(HttpHandler.State.CANCELLED);
	            }
        	}
        }
        
        BaseDao.saveOrUpdateTransferInfos(mContext, mTransferInfoList);
    }
	
    /*
     * 备份下载列表
     */
    public void backupDownloadInfoList() throws DbException {

        for (TransferInfo transferInfo : mTransferInfoList) {
        	if(transferInfo instanceof DownloadInfo){
        		DownloadInfo downloadInfo = (DownloadInfo)transferInfo;
        		HttpHandler<File> handler = downloadInfo.getHandler();
	        	if (handler != null) {
	                downloadInfo.setState(handler.getState());
	            }
        	}
        }
        
        BaseDao.saveOrUpdateTransferInfos(mContext, mTransferInfoList);
    }
	
	/**
	 * Returns everything up to and including the last "/". For example, "/docs/a.txt" gives
	 * "/docs/", and a path with no slash gives "".
	 */
	private static String getFileContainerFolder(String remoteFilePath){
		int lastSlash = remoteFilePath.lastIndexOf("/", remoteFilePath.length()-1);
		return remoteFilePath.substring(0, lastSlash+1);
	}
	
    /**
     * Wraps the caller's callback for one download. Each event copies the handler state into the
     * record and saves it, then forwards to the base callback and then to the optional display
     * callback.
     */
    public class DownloadRequestCallBack extends RequestCallBack<File> {
    	
    	private DownloadInfo downloadInfo;
    	private RequestCallBack<File> baseCallBack = null;
    	private RequestCallBack<File> transferListDisplayCallBack = null;

        /**
         * The constructor is private, so only the manager creates these wrappers. The display
         * callback is attached afterwards through its setter.
         */
        private DownloadRequestCallBack(DownloadInfo downloadInfo, RequestCallBack<File> baseCallBack) {
            this.baseCallBack = baseCallBack;
            this.downloadInfo = downloadInfo;
        }

		public RequestCallBack<File> getBaseCallBack() {
			return baseCallBack;
		}

		public void setBaseCallBack(RequestCallBack<File> baseCallBack) {
			this.baseCallBack = baseCallBack;
		}

		public RequestCallBack<File> getTransferDisplayCallBack() {
			return transferListDisplayCallBack;
		}

		public void setTransferDisplayCallBack(RequestCallBack<File> transferDisplayCallBack) {
			this.transferListDisplayCallBack = transferDisplayCallBack;
		}

		@Override
        public Object getUserTag() {
            // User tags live on the base callback. Without one, the getter returns null and the
            // setter does nothing.
            return baseCallBack == null ? null : baseCallBack.getUserTag();
        }

        @Override
        public void setUserTag(Object userTag) {
        	if( baseCallBack != null ){
        		baseCallBack.setUserTag(userTag);
        	}
        }

        @Override
        public void onStart() {
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null) {
                downloadInfo.setState(handler.getState());
            }
            // The record is saved before listeners are told, so a listener that reads the database
            // sees the new state.
            BaseDao.saveOrUpdateDBRecord( downloadInfo );
            if (baseCallBack != null) {
                baseCallBack.onStart();
            }
            if (transferListDisplayCallBack != null) {
                transferListDisplayCallBack.onStart();
            }
        }

        @Override
        public void onCancelled() {
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null) {
                downloadInfo.setState(handler.getState());
            }
            BaseDao.saveOrUpdateDBRecord( downloadInfo );
            if (baseCallBack != null) {
                baseCallBack.onCancelled();
            }
            if (transferListDisplayCallBack != null) {
                transferListDisplayCallBack.onCancelled();
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
        	System.out.println("DownloadRequestCallBack onLoading" + (isUploading?"[上传]":"[下载]")+current+"/"+total);
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null) {
                downloadInfo.setState(handler.getState());
            }
            // Total and current bytes become the file size and bytes downloaded. Both are saved on
            // every progress event.
            downloadInfo.setFileSize(total);
            downloadInfo.setSizeDownloaded(current);
            BaseDao.saveOrUpdateDBRecord( downloadInfo );
            
            if (baseCallBack != null) {
                baseCallBack.onLoading(total, current, isUploading);
            }
            if (transferListDisplayCallBack != null) {
                transferListDisplayCallBack.onLoading(total, current, isUploading);
            }
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null) {
                downloadInfo.setState(handler.getState());
            }

            //如果下载成功,需要标记文件下载成功
            BaseDao.setDownloadSuccess( downloadInfo.getFileServerpath() );
            BaseDao.saveOrUpdateDBRecord( downloadInfo );
            
            if (baseCallBack != null) {
                baseCallBack.onSuccess(responseInfo);
            }
            if (transferListDisplayCallBack != null) {
                transferListDisplayCallBack.onSuccess(responseInfo);
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            HttpHandler<File> handler = downloadInfo.getHandler();
            System.out.println("fail msg = "+msg);
            if (handler != null) {
                downloadInfo.setState(handler.getState());
            }
            BaseDao.saveOrUpdateDBRecord( downloadInfo );
            if (baseCallBack != null) {
                baseCallBack.onFailure(error, msg);
            }
            if (transferListDisplayCallBack != null) {
                transferListDisplayCallBack.onFailure(error, msg);
            }
        }
    }
    
    /**
     * The display callback is stored on the UploadInfo, not on the callback object. Each request
     * in an upload chain builds a new callback, and keeping it on the UploadInfo lets all of them
     * reach the same UI listener.
     */
    public abstract class UploadRequestCallBackBase extends RequestCallBack<String>{
    	protected UploadInfo uploadInfo = null;
    	
    	protected UploadRequestCallBackBase(UploadInfo uploadInfo){
    		this.uploadInfo = uploadInfo;
    	}
    	
    	public void setTransferDisplayCallBack(RequestCallBack<String> transferDisplayCallBack){
    		if(uploadInfo != null){
    			uploadInfo.setTransferDisplayCallBack(transferDisplayCallBack);
    		}
    	}
    }
    
    /**
     * Handles both "aliyun" completion requests. completeType tells the first step, which starts
     * the second, from the second, which checks the reply and finishes.
     */
    public class OSSUploadCompleteRequestCallBack extends UploadRequestCallBackBase {
    	private RequestCallBack<String> baseCallBack;
    	private String completeType = "";
    	
    	private OSSUploadCompleteRequestCallBack(UploadInfo uploadInfo,String completeType, RequestCallBack<String> baseCallBack){
    		super(uploadInfo);
    		this.completeType = completeType;
    		this.baseCallBack = baseCallBack;
    	}

        @Override
        public void onStart() {
            HttpHandler<String> handler = uploadInfo.getHandler();
            if (handler != null) {
            	uploadInfo.setState(handler.getState());
            }
            if (baseCallBack != null) {
                baseCallBack.onStart();
            }
            RequestCallBack<String> transferdisplayInfoCallBack = uploadInfo.getTransferDisplayCallBack();
            if(transferdisplayInfoCallBack != null)
            {
            	transferdisplayInfoCallBack.onStart();
            }
        }
        
        @Override
        public void onCancelled() {
        	HttpHandler<String> handler = uploadInfo.getHandler();
            if (handler != null) {
            	uploadInfo.setState(handler.getState());
            }
            if (baseCallBack != null) {
                baseCallBack.onCancelled();
            }
            RequestCallBack<String> transferdisplayInfoCallBack = uploadInfo.getTransferDisplayCallBack();
            if(transferdisplayInfoCallBack != null)
            {
            	transferdisplayInfoCallBack.onCancelled();
            }
        }

        /**
         * Progress is passed to the base callback only. The display callback gets no progress
         * during completion.
         */
        @Override
        public void onLoading(long total, long current, boolean isUploading) {
        	HttpHandler<String> handler = uploadInfo.getHandler();
            if (handler != null) {
            	uploadInfo.setState(handler.getState());
            }
            if (baseCallBack != null) {
                baseCallBack.onLoading(total, current, isUploading);
            }
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            HttpHandler<String> handler = uploadInfo.getHandler();
            if (handler != null) {
            	uploadInfo.setState(handler.getState());
            }
            if (baseCallBack != null) {
                baseCallBack.onSuccess(responseInfo);
            }
            // Acts only in stage 3 for "aliyun" uploads. A reply that arrives after the stage has
            // changed is ignored.
            if(UploadInfo.UploadStage.UPLOADSTAGE_3_CALLCOMPLETEURL == uploadInfo.getUploadStage()){
	            if(uploadInfo.getUploadType().equals("aliyun")){
	            	if(completeType.equals("aliyun_complete_step_1")){
	            		System.out.println("onSuccess : aliyun complete step 1...");
	            		completeAliyunUploadNotifyEmacle(uploadInfo);
	            	}else if(completeType.equals("aliyun_complete_step_2")){
	            		System.out.println("onSuccess : aliyun complete step 2...");
	            		System.out.println("aliyun upload finished:" + uploadInfo.getLocalPath() + "-->" + uploadInfo.getRemotePath());
	            		String reponseBody = responseInfo.result;
	            		try{
							// The upload counts as finished only when code equals
							// REQUEST_SUCCESS_CODE_INT_FIRST and data holds path and version. A
							// missing field throws JSONException, which is printed and leaves the
							// stage at 3.
							JSONObject jsonRoot = new JSONObject(reponseBody);
							int code = jsonRoot.getInt("code");
							if(code == Constants.REQUEST_SUCCESS_CODE_INT_FIRST){
								JSONObject jsonData = jsonRoot.getJSONObject("data");
								// 校验返回数据中包含 path 和 version 字段
								jsonData.getString("path");
								jsonData.getString("version");
								//finally, set stage to be UPLOADSTAGE_4_ALLFINISHED
								uploadInfo.setUploadStage(UploadInfo.UploadStage.UPLOADSTAGE_4_ALLFINISHED);
								RequestCallBack<String> transferdisplayInfoCallBack = uploadInfo.getTransferDisplayCallBack();
								if(transferdisplayInfoCallBack != null)
								{
									transferdisplayInfoCallBack.onSuccess(responseInfo);
								}
								RequestCallBack<String> fileListActivityCallBack = uploadInfo.getFileListActivityCallBack();
								if(fileListActivityCallBack != null){
									fileListActivityCallBack.onSuccess(responseInfo);
								}
							}else{
								System.out.println("OSSUploadCompleteRequestCallBack(completeType:emacle) code : " + code);
							}
	            		}catch(JSONException e){
	            			System.out.println("OSSUploadCompleteRequestCallBack(completeType:emacle) json invalid : " + reponseBody);
	            		}
	            	}
	            }
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
        	HttpHandler<String> handler = uploadInfo.getHandler();
            if (handler != null) {
            	uploadInfo.setState(handler.getState());
            }
        	
            System.out.println(uploadInfo.getUploadType() + " OSSUploadCompleteRequestCallBack onFailure : " + msg);
            if (baseCallBack != null) {
                baseCallBack.onFailure(error, msg);
            }
            RequestCallBack<String> transferdisplayInfoCallBack = uploadInfo.getTransferDisplayCallBack();
            if(transferdisplayInfoCallBack != null)
            {
            	transferdisplayInfoCallBack.onFailure(error, msg);
            }
        }
    }
    
    /**
     * Handles the stage-1 reply. It reads the upload type, fills in the upload id and part data,
     * moves to stage 2, and sends the first part.
     */
    public class GetContInfoRequestCallBack extends UploadRequestCallBackBase {
    	private RequestCallBack<String> baseCallBack = null;
    	
    	private GetContInfoRequestCallBack(UploadInfo uploadInfo,RequestCallBack<String> baseCallBack){
    		super(uploadInfo);
    		this.baseCallBack = baseCallBack;
    	}

        @Override
        public void onStart() {
            HttpHandler<String> handler = uploadInfo.getHandler();
            if (handler != null) {
            	uploadInfo.setState(handler.getState());
            }
            if (baseCallBack != null) {
                baseCallBack.onStart();
            }
            RequestCallBack<String> transferdisplayInfoCallBack = uploadInfo.getTransferDisplayCallBack();
            if(transferdisplayInfoCallBack != null)
            {
            	transferdisplayInfoCallBack.onStart();
            }
        }

        @Override
        public void onCancelled() {
            HttpHandler<String> handler = uploadInfo.getHandler();
            if (handler != null) {
            	uploadInfo.setState(handler.getState());
            }
            if (baseCallBack != null) {
                baseCallBack.onCancelled();
            }
            RequestCallBack<String> transferdisplayInfoCallBack = uploadInfo.getTransferDisplayCallBack();
            if(transferdisplayInfoCallBack != null)
            {
            	transferdisplayInfoCallBack.onCancelled();
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
        	System.out.println("GetContInfoRequestCallBack onLoading...");
            HttpHandler<String> handler = uploadInfo.getHandler();
            if (handler != null) {
            	uploadInfo.setState(handler.getState());
            }
            if (baseCallBack != null) {
                baseCallBack.onLoading(total, current, isUploading);
            }
        }

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
            HttpHandler<String> handler = uploadInfo.getHandler();
            if (handler != null) {
            	uploadInfo.setState(handler.getState());
            }
            // The base callback gets the raw reply before it is parsed. This happens even when the
            // stage check below skips the reply.
            if (baseCallBack != null) {
                baseCallBack.onSuccess(responseInfo);
            }
            if(UploadInfo.UploadStage.UPLOADSTAGE_1_GETCONTINFO == uploadInfo.getUploadStage()){
				String result = responseInfo.result;
				try{
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					// Any other code ends handling here, without starting parts or telling the
					// display callback.
					if(code == Constants.REQUEST_SUCCESS_CODE_INT_FIRST){
						JSONObject jsonData = json.getJSONObject("data");
						
						//得到这个文件上传方式
						String uploadType = jsonData.getString("uploadType");
						uploadInfo.setUploadType(uploadType);
						if(uploadInfo.getUploadType().equals("aliyun")){
							//得到每个分块大小，这个分块大小对文件索引比较重要
							long blocksize = jsonData.getLong("blocksize");
							//分块大小不在有效范围内，不能处理
							if(blocksize <= 0 || blocksize > Integer.MAX_VALUE)
							{
								return;
							}
							String aliyunCompleteUrl = jsonData.getString("completeurl");
							String uploadId = jsonData.getString("uploadId");
							
							List<UploadPartInfo> uploadPartInfos = uploadInfo.getAllUploadPartInfos();
							JSONArray jsonArrayPartUrls = jsonData.getJSONArray("uploadparturls");
							// Each part gets a full block until less than a block is left, and the
							// last part takes the remainder. For example, a 12 MiB file with a 5
							// MiB block and three URLs gives parts of 5, 5 and 2 MiB.
							long totalSizeLeft = uploadInfo.getFileSize();
							for(int i=0;i< jsonArrayPartUrls.length();i++){
								JSONObject tmpJsonPartUrl = jsonArrayPartUrls.getJSONObject(i);
								UploadPartInfo tmpUploadPartInfo = new UploadPartInfo();
								tmpUploadPartInfo.setBlockPartNo(tmpJsonPartUrl.getInt("partnum"));
								tmpUploadPartInfo.setUploadUrl(tmpJsonPartUrl.getString("url"));
								tmpUploadPartInfo.setLocalPath(uploadInfo.getLocalPath());
								// The part's position i, not its partnum, gives the file offset
								// used in transferUploadPartAliyun. The partnum is used for the
								// ETag map.
								tmpUploadPartInfo.setBlockPartIndex(i);
								// 如果是连续的分块，那么大部分块情况下，分块大小都是一样的
								// 但是最后一块的分片的大小可能小于正常的块大小
								long curPartSize = blocksize <= totalSizeLeft ? blocksize : totalSizeLeft;
								totalSizeLeft -= curPartSize;
								tmpUploadPartInfo.setPartSize(curPartSize);
								uploadPartInfos.add(tmpUploadPartInfo);
							}
							
							uploadInfo.setAliyunCompleteUrl(aliyunCompleteUrl);
							uploadInfo.setUploadId(uploadId);
							uploadInfo.setBlockSize(blocksize);
							// Progress restarts at 0. PartUploadRequestCallBack then adds each
							// accepted part's size.
							uploadInfo.setSizeUploaded(0);
							//修改运行状态，开始上传文件块
							uploadInfo.setUploadStage(UploadInfo.UploadStage.UPLOADSTAGE_2_UPLOADFILEPARTS);
							System.out.println("start aliyun upload file blocks...");
							transferUploadPartAliyun(uploadInfo, null);
						}else if(uploadInfo.getUploadType().equals("emacle")){
							
							String uploadId = jsonData.getString("uploadId");
							// size is how many bytes the server already holds. Sending resumes
							// from that offset.
							long sizeUploaded = jsonData.getLong("size");
							
							//如果获取到的已上传的文件大小比当前文件大小还大，出错了，不能处理
							if(sizeUploaded > uploadInfo.getFileSize())
							{
								return;
							}
							//如果获取到的已上传的文件大小和当前文件大小一样，说明文件已在云端，无需再传输内容
							if(sizeUploaded == uploadInfo.getFileSize())
							{
								System.out.println("the file exist in cloud alreay, no need to upload content....");
							}
							uploadInfo.setUploadId(uploadId);
							uploadInfo.setSizeUploaded(sizeUploaded);
							uploadInfo.setUploadStage(UploadInfo.UploadStage.UPLOADSTAGE_2_UPLOADFILEPARTS);
							System.out.println("start emacle upload file blocks...");
							transferUploadPartEmacle(uploadInfo, null);
						}else{
							System.out.println("upload type["+uploadInfo.getUploadType() + "] not implement...");
						}
						// The display callback is told after the first part request has already
						// been sent. This also happens for an upload type that is not handled.
						RequestCallBack<String> transferdisplayInfoCallBack = uploadInfo.getTransferDisplayCallBack();
						if(transferdisplayInfoCallBack != null)
						{
							transferdisplayInfoCallBack.onSuccess(responseInfo);
						}
					}
				}catch (JSONException e){
					// A reply that is not valid JSON, or lacks a required field, ends the upload
					// through failUpload.
					LogUtils.e("数据解析错误");
					failUpload(uploadInfo, e);
				}
            }
		}
        
        @Override
        public void onFailure(HttpException error, String msg) {
        	HttpHandler<String> handler = uploadInfo.getHandler();
            if (handler != null) {
            	uploadInfo.setState(handler.getState());
            }
            if (baseCallBack != null) {
                baseCallBack.onFailure(error, msg);
            }
            RequestCallBack<String> transferdisplayInfoCallBack = uploadInfo.getTransferDisplayCallBack();
            if(transferdisplayInfoCallBack != null)
            {
            	transferdisplayInfoCallBack.onFailure(error, msg);
            }
        }
    }
    
    /**
     * Handles the reply to one part. It records the part's result, advances sizeUploaded, and
     * either sends the next part or finishes the upload.
     */
    public class PartUploadRequestCallBack extends UploadRequestCallBackBase {
    	private UploadPartInfo curUploadPartInfo;
    	private RequestCallBack<String> baseCallBack;
    	
    	private PartUploadRequestCallBack(UploadPartInfo curUploadPartInfo,UploadInfo uploadInfo,RequestCallBack<String> baseCallBack){
    		super(uploadInfo);
    		this.curUploadPartInfo = curUploadPartInfo;
    		this.baseCallBack = baseCallBack;
    	}

        @Override
        public void onStart() {
            HttpHandler<String> handler = uploadInfo.getHandler();
            if (handler != null) {
            	uploadInfo.setState(handler.getState());
            }
            if (baseCallBack != null) {
                baseCallBack.onStart();
            }
            RequestCallBack<String> transferdisplayInfoCallBack = uploadInfo.getTransferDisplayCallBack();
            if(transferdisplayInfoCallBack != null)
            {
            	transferdisplayInfoCallBack.onStart();
            }
        }

        @Override
        public void onCancelled() {
            HttpHandler<String> handler = uploadInfo.getHandler();
            if (handler != null) {
            	uploadInfo.setState(handler.getState());
            }
            if (baseCallBack != null) {
                baseCallBack.onCancelled();
            }
            RequestCallBack<String> transferdisplayInfoCallBack = uploadInfo.getTransferDisplayCallBack();
            if(transferdisplayInfoCallBack != null)
            {
            	transferdisplayInfoCallBack.onCancelled();
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
        	
        	System.out.println("PartUploadRequestCallBack onLoading" + (isUploading?"[上传]":"[下载]")+current+"/"+total);
            HttpHandler<String> handler = uploadInfo.getHandler();
            if (handler != null) {
            	uploadInfo.setState(handler.getState());
            }
            if (baseCallBack != null) {
                baseCallBack.onLoading(total, current, isUploading);
            }
            RequestCallBack<String> transferdisplayInfoCallBack = uploadInfo.getTransferDisplayCallBack();
            if(transferdisplayInfoCallBack != null)
            {
            	//对于分块上传来说，传给callback的行参应该不是当前子块的total和current，而该是总文件的
            	transferdisplayInfoCallBack.onLoading(uploadInfo.getFileSize(), uploadInfo.getSizeUploaded() + current, isUploading);
            }
        }
        
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
        	System.out.println("PartUploadRequestCallBack onSuccess..." + responseInfo.statusCode);
            HttpHandler<String> handler = uploadInfo.getHandler();
            if (handler != null) {
            	uploadInfo.setState(handler.getState());
            }
            if (baseCallBack != null) {
                baseCallBack.onSuccess(responseInfo);
            }
            // Acts only in stage 2. A late part reply after completion has begun is ignored.
            if(UploadInfo.UploadStage.UPLOADSTAGE_2_UPLOADFILEPARTS == uploadInfo.getUploadStage()){
	            if(uploadInfo.getUploadType().equals("aliyun")){
	            	String etag = responseInfo.getFirstHeader("Etag").getValue();
	            	// Strips the surrounding quotes, so "\"abc\"" becomes abc. A value of two
	            	// characters or fewer is kept as it is.
	            	if(etag.length() > 2){
	            		//删除etag前后的双引号
	            		etag = etag.substring(1, etag.length() - 1);
	            	}
	            	// The ETag is keyed by the server's part number. completeAliyunUploadNotifyOSS
	            	// walks that key from 1.
	            	uploadInfo.newPartNumToEtagItem(curUploadPartInfo.getBlockPartNo(), etag);
	            	
	            	long sizeUploaded = uploadInfo.getSizeUploaded() + curUploadPartInfo.getPartSize();
	            	uploadInfo.setSizeUploaded(sizeUploaded);
					
					RequestCallBack<String> transferdisplayInfoCallBack = uploadInfo.getTransferDisplayCallBack();
					if(transferdisplayInfoCallBack != null)
					{
						transferdisplayInfoCallBack.onSuccess(responseInfo);
					}
					
	            	// The next call sends the following part. Once no parts are left, that call
	            	// moves the upload to stage 3 and starts completion.
	            	transferUploadPartAliyun(uploadInfo, null);
	            }else if(uploadInfo.getUploadType().equals("emacle")){
					int httpcode = responseInfo.statusCode;
					// 206 means the server wants more, so sizeUploaded advances and the next chunk
					// is sent. 200 means the whole file is stored, so the stage becomes 4 and both
					// callbacks are told. Any other status is printed and the chain stops.
					if(httpcode == HttpStatus.SC_PARTIAL_CONTENT){
		            	long sizeUploaded = uploadInfo.getSizeUploaded() + curUploadPartInfo.getPartSize();
		            	uploadInfo.setSizeUploaded(sizeUploaded);
		            	
						RequestCallBack<String> transferdisplayInfoCallBack = uploadInfo.getTransferDisplayCallBack();
						if(transferdisplayInfoCallBack != null)
						{
							transferdisplayInfoCallBack.onSuccess(responseInfo);
						}
						
		            	transferUploadPartEmacle(uploadInfo, null);
	            	}else if(httpcode == HttpStatus.SC_OK){
						System.out.print("emacle upload complete...");
						
		            	long sizeUploaded = uploadInfo.getSizeUploaded() + curUploadPartInfo.getPartSize();
		            	uploadInfo.setSizeUploaded(sizeUploaded);
		            	uploadInfo.setUploadStage(UploadInfo.UploadStage.UPLOADSTAGE_4_ALLFINISHED);

		            	RequestCallBack<String> transferdisplayInfoCallBack = uploadInfo.getTransferDisplayCallBack();
						if(transferdisplayInfoCallBack != null)
						{
							transferdisplayInfoCallBack.onSuccess(responseInfo);
						}
						
						RequestCallBack<String> fileListActivityCallBack = uploadInfo.getFileListActivityCallBack();
						if(fileListActivityCallBack != null){
							fileListActivityCallBack.onSuccess(responseInfo);
						}
					}else{
						System.out.print("emacle upload return " + httpcode);
					}
	            }
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
        	System.out.println("PartUploadRequestCallBack onFailure : " + msg);
        	HttpHandler<String> handler = uploadInfo.getHandler();
            if (handler != null) {
            	uploadInfo.setState(handler.getState());
            }
            if (baseCallBack != null) {
                baseCallBack.onFailure(error, msg);
            }
            RequestCallBack<String> transferdisplayInfoCallBack = uploadInfo.getTransferDisplayCallBack();
            if(transferdisplayInfoCallBack != null)
            {
            	transferdisplayInfoCallBack.onFailure(error, msg);
            }
        }
        
    }
    
    /**
     * Lets the xUtils database store HttpHandler.State as an INTEGER column. The state is written
     * through value() and read back through valueOf on the stored int or string.
     */
    private class HttpHandlerStateConverter implements ColumnConverter<HttpHandler.State> {

        @Override
        public HttpHandler.State getFieldValue(Cursor cursor, int index) {
            return HttpHandler.State.valueOf(cursor.getInt(index));
        }

        @Override
        public HttpHandler.State getFieldValue(String fieldStringValue) {
            return fieldStringValue == null ? null : HttpHandler.State.valueOf(fieldStringValue);
        }

        @Override
        public Object fieldValue2ColumnValue(HttpHandler.State fieldValue) {
            return fieldValue.value();
        }

        @Override
        public ColumnDbType getColumnDbType() {
            return ColumnDbType.INTEGER;
        }
    }

	private int maxDownloadThread = 5;

	public int getMaxDownloadThread() {
		return maxDownloadThread;
	}

	public void setMaxDownloadThread(int maxDownloadThread) {
		this.maxDownloadThread = maxDownloadThread;
	}
	
}
