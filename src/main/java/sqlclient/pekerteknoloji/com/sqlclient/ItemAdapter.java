/*
 * Feeds a ListView from a list of Item server entries. It reuses a recycled row view when given
 * one and otherwise inflates server_item, then fills in the name and the server:port text. The
 * list is held by reference, so changes to it show after notifyDataSetChanged.
 */
package sqlclient.pekerteknoloji.com.sqlclient;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class ItemAdapter extends BaseAdapter{
    private Activity activity;
    private List<Item> liste;

    public ItemAdapter(Activity activity,List<Item> liste){
        this.activity=activity;
        this.liste=liste;
    }

    public int getCount() {
        return liste.size();
    }

    public Object getItem(int position) {
        return liste.get(position);
    }

    /**
     * Row ids come from each Item's getId, not from its position.
     */
    public long getItemId(int position) {
        return liste.get(position).getId();
    }
    public View getView(int position, View view, ViewGroup viewGroup) {
        View v=view;
        if(v==null) {
            v = activity.getLayoutInflater().inflate(R.layout.server_item, null);
        }
        Item item=liste.get(position);

        TextView ad=v.findViewById(R.id.ad);
        TextView server=v.findViewById(R.id.server);


        ad.setText(item.getServerName());
        server.setText(item.getServer()+":"+item.getPort());
        return v;
    }
}
