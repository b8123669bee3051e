/*
 * Lists forum messages in topicfila rows, each showing the message HTML rendered as text and its
 * pubdate. A message whose user equals the id given to the constructor gets a leading space before
 * its text. Rows handed back for reuse are refilled instead of inflated again.
 */
package com.briletia.ibexcartera;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class TopicAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;

	private List<Forum.Message> listaTopics;

	public TopicAdapter(Context context, List<Forum.Message> listaTopics, String android_id) {
		this.context = context;
		this.listaTopics = listaTopics;
		this.userid=android_id;
	}

	@Override
	public int getCount() {
		// A null list shows as empty.
		if (listaTopics == null) {
			return 0;
		}
		return listaTopics.size();
	}

	private final String userid;
	@Override
	public Object getItem(int position) {
		return listaTopics.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, not message ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {

		Forum.Message item = listaTopics.get(position);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.topicfila, null);
		}
		TextView textView;
		textView = (TextView) convertView.findViewById(R.id.title);

		textView = (TextView) convertView.findViewById(R.id.description);
		// Each message must have a non-null user, or this comparison throws.
		if (item.getUser().equals(userid))
			textView.setText(TextUtils.concat(" ", Html.fromHtml(item.getContent())));
		else textView.setText(Html.fromHtml(item.getContent()));

		textView = (TextView) convertView.findViewById(R.id.pub);
		textView.setText(item.getPubdate());

		return convertView;
	}

	@Override
	public void onClick(View v) {
	}
}
