/*
 * Renders a match line-up list in which each cursor row is a coach, a player or a "SUB" row, told
 * apart by the posicao column. bindView first resets every icon and layout state to a default,
 * then applies the row kind. It then shows an icon for each event with a non-zero count: goals,
 * own goals, yellow and red cards, coming on and being substituted. Icons for goals, own goals and
 * yellow cards are picked by name from the count, so a matching drawable must exist for each count
 * that can occur. newView inflates the row layout and binds it immediately.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.shield.ShieldHelper;

import br.com.belvatra.tabelabrasileiro.R;

public class EscalacaoAdapter extends CursorAdapter {
       
    public EscalacaoAdapter(Context context, Cursor c) {
        super(context, c);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    	TextView nomeCasa = (TextView) view.findViewById(R.id.row_nome_casa);
    	TextView posicaoCasa = (TextView) view.findViewById(R.id.row_posicao_casa);
    	ImageView gol = (ImageView) view.findViewById(R.id.row_gol_casa);
    	ImageView golContra = (ImageView) view.findViewById(R.id.row_golcontra_casa);
    	ImageView cartaoAmarelo = (ImageView) view.findViewById(R.id.row_amarelo_casa);
    	ImageView cartaoVermelho = (ImageView) view.findViewById(R.id.row_vermelho_casa);
    	ImageView saiu = (ImageView) view.findViewById(R.id.row_saiu_casa);
    	ImageView entrou = (ImageView) view.findViewById(R.id.row_entrou_casa);
    	LinearLayout layoutConquistas = (LinearLayout) view.findViewById(R.id.linearConquistas);
    	
    	long qtdeGol = cursor.getLong(cursor.getColumnIndex("gols"));
    	long qtdeGolContra = cursor.getLong(cursor.getColumnIndex("golscontra"));
    	long qtdeAmarelos = cursor.getLong(cursor.getColumnIndex("amarelos"));
    	long qtdeVermelhos = cursor.getLong(cursor.getColumnIndex("vermelhos"));
    	long idJogadorSubstituiu = cursor.getLong(cursor.getColumnIndex("idjogadorsubstituiu"));
    	long entrouJogou = cursor.getLong(cursor.getColumnIndex("entrou"));
    	String nomeJogador = cursor.getString(cursor.getColumnIndex("nome"));
    	String posicao = cursor.getString(cursor.getColumnIndex("posicao"));
    	    	
    	// Names on every row except "SUB" lose their first five characters and are trimmed, so
    	// those names must be at least five characters long or substring throws.
    	if (!posicao.equals("SUB")) {
    		nomeJogador = nomeJogador.substring(5).trim();
    	}
    	
		nomeCasa.setText(nomeJogador);
		posicaoCasa.setText(posicao);
		
		// Everything is hidden and restored to defaults before the checks below, because a reused
		// row may still show the previous player's icons, gravity or bold text.
		gol.setVisibility(View.GONE);
		golContra.setVisibility(View.GONE);
		cartaoAmarelo.setVisibility(View.GONE);
		cartaoVermelho.setVisibility(View.GONE);
		saiu.setVisibility(View.GONE);
		entrou.setVisibility(View.GONE);
		
		layoutConquistas.setVisibility(View.VISIBLE);
		posicaoCasa.setVisibility(View.VISIBLE);
		
		nomeCasa.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		nomeCasa.setTypeface(Typeface.DEFAULT);
    	
		// Coach rows hide the conquistas layout but keep the position label.
		if (posicao.equals("TEC")) {
	    	layoutConquistas.setVisibility(View.GONE);
		}
		
		// "SUB" rows hide both the layout and the position and show the untrimmed name centred in
		// bold.
		if (posicao.equals("SUB")) {
	    	layoutConquistas.setVisibility(View.GONE);
	    	posicaoCasa.setVisibility(View.GONE);
	    	
	    	nomeCasa.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
	    	nomeCasa.setTypeface(Typeface.DEFAULT_BOLD);
		}
		
    	if (qtdeGol > 0) {
    		gol.setVisibility(View.VISIBLE);
    		// The drawable name is built from the count, e.g. two goals look up "ic_gol_2" through
    		// ShieldHelper.getResourceId.
    		gol.setImageResource(ShieldHelper.getResourceId("ic_gol_"+qtdeGol, context, "drawable"));
    	}    
    	
    	if (qtdeGolContra > 0) {
    		golContra.setVisibility(View.VISIBLE);
    		golContra.setImageResource(ShieldHelper.getResourceId("ic_gol_contra_"+qtdeGolContra, context, "drawable"));
    	}   
    	
    	if (qtdeAmarelos > 0) { 
    		cartaoAmarelo.setVisibility(View.VISIBLE);
    		cartaoAmarelo.setImageResource(ShieldHelper.getResourceId("ic_amarelo_"+qtdeAmarelos, context, "drawable"));
    	}
    	
    	// A red card uses one fixed icon whatever the count.
    	if (qtdeVermelhos > 0) { 
    		cartaoVermelho.setVisibility(View.VISIBLE);    		
    		cartaoVermelho.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_vermelho));
    	}     	

    	if (entrouJogou > 0) { 
    		entrou.setVisibility(View.VISIBLE);     		
    		entrou.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_entrou));
    	} 
    	
    	// Any positive id in idjogadorsubstituiu shows the substituted-off icon.
    	if (idJogadorSubstituiu > 0) {    		
    		saiu.setVisibility(View.VISIBLE);    		
    		saiu.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_saiu));
    	}    		
	}

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_escalacao, null);
        
        this.bindView(view, context, cursor);
        
        return view;
    }
}
