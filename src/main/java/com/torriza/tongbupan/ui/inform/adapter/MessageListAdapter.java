/*
 * Binds a mixed list of message-center entries (shared-folder invitations, incoming file sends and
 * plain messages) into one row layout, choosing text, icon and buttons by each item's runtime
 * class. Invitation and file-send rows get receive and remove buttons that call shareFolderOperate
 * or sendFileOperate with 1 or 0. Those methods show the shared progress dialog, call
 * MessageCenterBussiness, and on success drop the item from mListdatas and refresh. Each refresh
 * goes through the overridden notifyDataSetChanged, which also calls the BackClickListener so the
 * owner can react to the list changing.
 */
package com.torriza.tongbupan.ui.inform.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torriza.base.adapter.SimpleBaseAdapter;
import com.torriza.base.utils.DateUtils;
import com.torriza.tongbupan.app.bussiness.impl.MessageCenterBussiness;
import com.torriza.tongbupan.app.common.Constants;
import com.torriza.tongbupan.app.db.BaseDao;
import com.torriza.tongbupan.app.db.model.MessageModel;
import com.torriza.tongbupan.app.db.model.SendFileModel;
import com.torriza.tongbupan.app.db.model.ShareFolderModel;
import com.torriza.tongbupan.ui.common.listener.RequestListener;
import com.torriza.tongbupan.ui.common.utils.FileOpenUtils;
import com.torriza.tongbupan.ui.common.utils.ToastDialogUtil;
import com.torriza.tongbupan.ui.filelist.listener.BackClickListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calvovex.pan.R;

import java.util.List;

public class MessageListAdapter extends SimpleBaseAdapter<Object> {
	
	/**
	 * Optional; when null, notifyDataSetChanged refreshes the list without any callback.
	 */
	private BackClickListener mBackListener = null;
	private MessageCenterBussiness mMessageCenterBussiness;
	
	/**
	 * Built once in the constructor and reused by both operate methods; each request callback
	 * dismisses it whatever the outcome.
	 */
	private ProgressDialog mpProgressDialog;

	public MessageListAdapter(Context context, List<Object> datas,BackClickListener backClickListener) {
		super(context, datas);
		this.mBackListener = backClickListener;
		mMessageCenterBussiness = new MessageCenterBussiness(context);
		mpProgressDialog = ToastDialogUtil.getProgressDailog(mContext, mContext.getResources().getString(R.string.notify_waiting));
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are recycled: a new row is inflated and its views injected into a ViewHolder kept
		// under the R.id.tag_first tag, while a reused row reads that holder back.
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_message_list, null);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(R.id.tag_first, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.tag_first);
		}
		
		Object object = mListdatas.get(position);
		
		// Both buttons are reset to visible on every bind because a recycled row may come from a
		// MessageModel item, which hides them; without this, invitation and file-send rows could
		// lose their buttons.
		holder.receive.setVisibility(View.VISIBLE);
		holder.remove.setVisibility(View.VISIBLE);
		// The branch is picked by the item's class, so one adapter serves all three models.
		if(object instanceof ShareFolderModel){
			
			final ShareFolderModel folderModel =(ShareFolderModel) object;
			
			holder.title.setText(" " + folderModel.getOwnerNickName() + mContext.getResources().getString(R.string.notify_invite_share_folder));
			holder.image.setImageResource(R.drawable.share_icon);
			holder.content.setText(folderModel.getFolderName());
			holder.time.setText(new StringBuilder().append(DateUtils.longDateToString(folderModel.getShareTime())).toString());
			holder.psText.setText(new StringBuilder().append(mContext.getResources().getString(R.string.attahcment_ps)).append(":").append(folderModel.getMsg()).toString());
			// Listeners are replaced on every bind and capture the final model, so a recycled
			// row's buttons act on the item it now shows; receive passes 1 and remove passes 0.
			holder.receive.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					shareFolderOperate(folderModel,1);
				}
			});
			holder.remove.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					shareFolderOperate(folderModel,0);
				}
			});
		}else if(object instanceof SendFileModel){
			
			final SendFileModel sendFileModel = (SendFileModel) object;
			
			holder.content.setText(sendFileModel.getFilename());
			holder.time.setText(""+DateUtils.longDateToString(sendFileModel.getSend_time()));
			holder.psText.setText(new StringBuilder().append(mContext.getResources().getString(R.string.attahcment_ps)).append(":").append(sendFileModel.getMsg()).toString());
			if(Constants.IS_DIR == sendFileModel.getIsdir()){
				holder.image.setImageResource(R.drawable.icon_yellow_privatefolder);
				holder.title.setText(new StringBuilder().append(sendFileModel.getNickname()).append(mContext.getResources().getString(R.string.notify_send_foder)).toString());
			}else{
				holder.title.setText(new StringBuilder().append(sendFileModel.getNickname()).append(mContext.getResources().getString(R.string.notify_send_file)).toString());
				FileOpenUtils.setImageResource(holder.image, FileOpenUtils.getEndType(sendFileModel.getFilename()));
			}
			holder.receive.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					sendFileOperate(sendFileModel,1);
				}
			});
			holder.remove.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					sendFileOperate(sendFileModel,0);
				}
			});
		}else if(object instanceof MessageModel){
			
			// Plain messages only display information, so both buttons are hidden for them.
			holder.receive.setVisibility(View.GONE);
			holder.remove.setVisibility(View.GONE);
			MessageModel messageModel =(MessageModel) object;
			// A SENDFILE message reads its folder flag, time and sender through getIsdir,
			// getSend_time and getNickname; any other type uses getIsDir, getTime and getAuditor
			// and shows its operation type as the content.
			if("SENDFILE".equals(messageModel.getMsgtype())){
				if(Constants.IS_DIR == messageModel.getIsdir()){
					holder.image.setImageResource(R.drawable.icon_yellow_privatefolder);
				}else{
					FileOpenUtils.setImageResource(holder.image, FileOpenUtils.getEndType(messageModel.getFilename()));
				}
				holder.title.setText(String.format(BaseDao.getAppContext().getResources().getString(R.string.recv_file_from_sb), messageModel.getNickname()));
				holder.content.setText(messageModel. getFilename());
				holder.time.setText(DateUtils.longDateToString(messageModel.getSend_time()));
				holder.psText.setText(new StringBuilder().append(mContext.getResources().getString(R.string.attahcment_ps)).append(":").append(messageModel.getMsg()).toString());
			}else{
				if(Constants.IS_DIR == messageModel.getIsDir()){
					holder.image.setImageResource(R.drawable.icon_yellow_privatefolder);
				}else{
					FileOpenUtils.setImageResource(holder.image, FileOpenUtils.getEndType(messageModel.getFilename()));
				}
				holder.title.setText(new StringBuilder().append(messageModel.getAuditor()).append(mContext.getResources().getString(R.string.notify_send_you_message)).toString());
				holder.content.setText(new StringBuilder().append(mContext.getResources().getString(R.string.notify_msg_content)).append(messageModel.getOpType()).toString());
				holder.time.setText(DateUtils.longDateToString(messageModel.getTime()));
				holder.psText.setText(new StringBuilder().append(mContext.getResources().getString(R.string.attahcment_ps)).append(":").append(messageModel.getMsg()).toString());
			}
			
		}
		
		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// super runs first so the list is told of the change before the listener fires; the
		// listener always receives BackClickListener.DEFAULT with position 0 and a null object.
		super.notifyDataSetChanged();
		if(mBackListener != null){
			mBackListener.callBack(BackClickListener.DEFAULT, 0, null);
		}
	}
	
	/**
	 * isAccept goes straight to MessageCenterBussiness with the folder's root path and share ID.
	 * On REQUEST_SUCCESS the model is removed from mListdatas by equality and the list refreshed,
	 * so its row disappears; on REQUEST_FAIL the row stays and only the returned message is
	 * toasted. Both cases cast the result to String.
	 */
	public void shareFolderOperate(ShareFolderModel model,int isAccept){
		mpProgressDialog.show();
		mMessageCenterBussiness.shareFolderOperate(model.getRootPath(), model.getShareID(), isAccept, new RequestListener() {
			
			@Override
			public void callBack(int what, Object object) {
				mpProgressDialog.dismiss();
				switch (what) {
				case REQUEST_FAIL:
					Toast.makeText(mContext, (String)object, Toast.LENGTH_LONG).show();
					break;
				case REQUEST_SUCCESS:
					Toast.makeText(mContext, (String)object, Toast.LENGTH_LONG).show();
					mListdatas.remove(model);
					notifyDataSetChanged();
					break;

				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Same flow as shareFolderOperate, but the request is keyed only by the send's notify ID, and
	 * success removes this SendFileModel from the list.
	 */
	public void sendFileOperate(SendFileModel sendFileModel,int isaccept){
		mpProgressDialog.show();
		mMessageCenterBussiness.sendFileOperate(sendFileModel.getNotify_id(), isaccept, new RequestListener() {
			
			@Override
			public void callBack(int what, Object result) {
				mpProgressDialog.dismiss();
				switch (what) {
				case REQUEST_FAIL:

					Toast.makeText(mContext, (String)result, Toast.LENGTH_LONG).show();
					break;
				case REQUEST_SUCCESS:
					
					Toast.makeText(mContext, (String)result, Toast.LENGTH_LONG).show();
					mListdatas.remove(sendFileModel);
					notifyDataSetChanged();
					break;

				default:
					break;
				}
				
			}
		});
		
	}
	
	private final static class ViewHolder {
		
		@ViewInject(R.id.message_item_imageview)
		ImageView image;
		
		@ViewInject(R.id.title)
		TextView title;
		
		@ViewInject(R.id.text)
		TextView content;
		
		@ViewInject(R.id.time)
		TextView time;
		
		@ViewInject(R.id.psText)
		TextView psText;
		
		@ViewInject(R.id.receive)
		Button receive;
		
		@ViewInject(R.id.remove)
		Button remove;

	}

}
