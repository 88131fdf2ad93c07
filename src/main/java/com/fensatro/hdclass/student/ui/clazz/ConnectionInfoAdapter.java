/*
 * List adapter for discovered classroom connections, drawn as a name row plus a host:port row,
 * with one connection highlighted as selected. Entries are deduplicated with
 * ConnectionInfo.equals, and every mutator calls notifyDataSetChanged so the attached list
 * redraws. The selection is held apart from the list, which lets resetConnections drop discovered
 * entries yet keep the selected one visible.
 */
package com.fensatro.hdclass.student.ui.clazz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fensatro.hdclass.student.R;
import com.fensatro.hdclass.student.clazz.ConnectionInfo;

import java.util.ArrayList;
import java.util.List;

class ConnectionInfoAdapter extends BaseAdapter {
    private List<ConnectionInfo> connections = new ArrayList<>();
    /**
     * Held separately from connections, so it may name an entry that is not in the list until
     * resetConnections adds it back.
     */
    private ConnectionInfo selectedConnection;
    private Context context;
    private LayoutInflater inflater;

    public ConnectionInfoAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void clearSelection() {
        selectedConnection = null;
        notifyDataSetChanged();
    }

    public void addConnection(ConnectionInfo connection) {
        // contains uses equals, so announcing the same connection again adds no duplicate row,
        // though the list is still redrawn.
        if (!connections.contains(connection)) {
            connections.add(connection);
        }
        notifyDataSetChanged();
    }

    public void resetConnections() {
        connections.clear();
        // After a reset the current selection is the only row, so a fresh scan starts from the
        // chosen connection.
        if (selectedConnection != null) {
            connections.add(selectedConnection);
        }
        notifyDataSetChanged();
    }

    public void removeConnection(ConnectionInfo connection) {
        int index = connections.indexOf(connection);
        // indexOf gives -1 when the connection is absent, and then nothing is removed.
        if (index > -1) {
            connections.remove(index);
        }
        notifyDataSetChanged();
    }

    public void setSelectedConnection(ConnectionInfo connection) {
        // Null is ignored here; clearSelection is the way to drop the selection.
        if (connection != null) {
            selectedConnection = connection;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return connections.size();
    }

    @Override
    public Object getItem(int position) {
        return connections.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an item's id shifts when an earlier row is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        final ConnectionInfoHolder holder;
        // A row is inflated only when no recycled view is offered; its two TextViews are cached in
        // the tag holder for reuse.
        if (convertView == null) {
            view = inflater.inflate(R.layout.list_item_connection_info, parent, false);
            holder = new ConnectionInfoHolder();
            holder.nameView = view.findViewById(R.id.tv_name);
            holder.hostView = view.findViewById(R.id.tv_host);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ConnectionInfoHolder) view.getTag();
        }

        ConnectionInfo connection = connections.get(position);
        holder.nameView.setText(connection.getName());
        holder.hostView.setText(connection.getHost() + ":" + connection.getPort());

        // Matching uses equals, so an equal but distinct instance is still drawn green.
        if (selectedConnection != null && selectedConnection.equals(connection)) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.green));
        } else {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.dark));
        }

        return view;
    }

    private static class ConnectionInfoHolder {
        public TextView nameView;
        public TextView hostView;
    }
}
