/*
 * Adapts a list of Forum topics to a ListView, filling the forumfila row layout with each topic's
 * title and reply count rendered as HTML.
 */
package com.briletia.ibexcartera;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class ForumAdapter extends BaseAdapter implements View.OnClickListener {

	private List<Forum.Topic> listaTopics;
	private Context context;

	public ForumAdapter(Context context, List<Forum.Topic> listaTopics) {
		this.context = context;
		this.listaTopics=listaTopics;
	}

	public int getCount() {
		// A null list shows no rows; getItem and getView expect a list that is not null.
		if (listaTopics==null) return 0;
		return listaTopics.size();
	}

	public Object getItem(int position) {
		return listaTopics.get(position);
	}

	public long getItemId(int position) {
		// The row position serves as the item id.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Forum.Topic entry = listaTopics.get(position);
		if(convertView == null){
			/* no inflamos la vista si no es necesario
			 * el inflamiento de vistas es pesado y es
			 * recomendable reutilizar las ya existentes*/
			LayoutInflater inflater= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.forumfila,null);
		}
		
		((TextView)convertView.findViewById(R.id.title)).setText(Html.fromHtml(entry.getTitle()));
		((TextView)convertView.findViewById(R.id.description)).setText(Html.fromHtml("Mensajes: "+entry.getReplies()));
		return convertView;
	}

	public void onClick(View v) {
		// The clicked view's tag must be a Forum.Topic: any other type makes the cast throw, and a
		// null tag fails at getId.
		Forum.Topic topic = (Forum.Topic) v.getTag();
		Intent myIntent = new Intent(context, TopicActivity.class);
		myIntent.putExtra("id", topic.getId());
		context.startActivity(myIntent);
	}
}
