/*
 * Generic list adapter that keeps a context and a list by reference and serves counts and items
 * from that list. setDatasAndRefresh swaps in a new list and notifies attached views to redraw.
 */
package com.torriza.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class SimpleBaseAdapter <T> extends BaseAdapter{

	protected Context mContext;
	
	protected List<T> mListdatas;
	
	public SimpleBaseAdapter(Context context,List<T> datas) {
		mContext = context;
		mListdatas = datas;
	}

	public void setDatasAndRefresh(List<T> datas) {
		mListdatas = datas;
		this.notifyDataSetChanged();
	}
	public List<T> getAllDatas() {
		return mListdatas;
	}
	@Override
	public int getCount() {
		// A null list makes this throw a NullPointerException, so callers must pass a list, even
		// an empty one.
		return mListdatas.size();
	}

	@Override
	public T getItem(int position) {
		return mListdatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

}
