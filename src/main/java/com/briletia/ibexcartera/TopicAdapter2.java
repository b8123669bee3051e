/*
 * Supplies TopicActivity's post list, sorting rows into unread and read types by comparing numeric
 * post ids with the last read id. Each row renders the post's HTML with clickable links plus its
 * pub text, and both the row and its text views are tagged with the row position.
 */
package com.briletia.ibexcartera;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class TopicAdapter2 extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private int font_size_usuario = 24;
    private List<Forum.Message> listaTopics;

    public TopicAdapter2(Context context, List<Forum.Message> listaTopics, String android_id, String lastMessageReadedId) {
        this.context = context;
        this.listaTopics = listaTopics;
        this.userid = android_id;
        this.lastMessageReadedId = lastMessageReadedId;
    }

    @Override
    public int getCount() {
        // A null list shows as empty.
        if (listaTopics == null) {
            return 0;
        }
        return listaTopics.size();
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, so the list recycles a row only into
        // a position of the same type.
        return 2;
    }

    private final String userid;
    private final String lastMessageReadedId;

    // 0 for messages newer than the last read one, 1 otherwise
    @Override
    public int getItemViewType(int position) {

        // Ids must be numeric, or parsing throws. With last read "11", ids 10 and 11 give type 1
        // and 12 gives type 0; a null or empty last read id makes every post type 1.
        int message_Id = Integer.valueOf(listaTopics.get(position).getId());

        boolean read;

        if ((lastMessageReadedId==null || lastMessageReadedId.equals("") || (message_Id <= Integer.valueOf(lastMessageReadedId)))) {
            read = true;
        }
        else
            read = false;

        return read ? 1 : 0;

    }

    @Override
    public Object getItem(int position) {
        return listaTopics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, not post ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        Forum.Message item = listaTopics.get(position);

        int type = getItemViewType(position);


        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            // Type 0 (not read) uses topicfilanotreaded and type 1 uses topicfila. A recycled row
            // already has the layout of its type.
            if (type == 0)
                convertView = inflater.inflate(R.layout.topicfilanotreaded, null);
            else
                convertView = inflater.inflate(R.layout.topicfila, null);
        }

        TextView description = (TextView) convertView.findViewById(R.id.description);
        // Tags let click handlers recover the row position from the view.
        description.setTag(position);

        String textoEscapeado = item.getContent();

        // Makes links in the rendered HTML clickable inside the row.
        description.setMovementMethod(LinkMovementMethod.getInstance());

        description.setText(Html.fromHtml(textoEscapeado));

        TextView pub = (TextView) convertView.findViewById(R.id.pub);
        pub.setTag(position);

        pub.setText(item.getPub());

        convertView.setTag(position);

        return convertView;

    }

    @Override
    public void onClick(View v) {
    }


}
