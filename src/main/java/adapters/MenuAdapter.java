/*
 * Supplies the menu entries from MenuConfig's parallel arrays: position i shows menuTitles[i] and
 * menuIcons[i]. The item count comes from menuIcons, so menuTitles must be at least as long. Each
 * getView call inflates a fresh row layout from the inflater obtained in the constructor.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.shield.MenuConfig;

import br.com.belvatra.tabelabrasileiro.R;

public class MenuAdapter extends BaseAdapter {
    private Context context;
    private static int lastItemId;
    /**
     * The inflater is static, so each new adapter replaces the one set by the previous
     * construction.
     */
    private static LayoutInflater inflater = null;
     
    public MenuAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
 
    @Override
    public int getCount() {
        return MenuConfig.menuIcons.length;
    }
 
    @Override
    public Object getItem(int position) {
        // Items are identified only by their position; no separate object is stored.
        return position;
    }
 
    @Override
    public long getItemId(int position) {
        MenuAdapter.lastItemId = position;
        return position;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (convertView == null ){
            view = new View(context);
        }
         
        view = inflater.inflate(R.layout.adapter_item_menu, null);
                
        TextView txtTitulo = (TextView) view.findViewById(R.id.txtTitulo);
        txtTitulo.setText(MenuConfig.menuTitles[position]);          

        ImageView viewImg = (ImageView) view.findViewById(R.id.viewImg);
        
        viewImg.setImageResource(MenuConfig.menuIcons[position]);
        
        return view;
    } 
}
