/*
 * Renders one selectable package card: title, subtitle, one to three stars and an installment
 * price. Tapping the card body passes the Kit id to OnSelected, and the owner then calls
 * AtualizaMarcado on every card to move the check mark. Tapping the info area shows the package
 * contents, either from the stored description or through a DadosKit lookup.
 */
package movi.componentes.oficina;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import componentes.R;

import movi.componentes.Aplicacao;
import movi.componentes.Constantes;
import movi.componentes.Utils;
import movi.componentes.telas.TelaInfo;

public class CardapioKit{
	// VARIAVEIS GLOBAIS
	private Aplicacao app;
	private int empresa;
	private int revenda;
	/**
	 * Stock item id that identifies this package; it is sent as the selection sender.
	 */
	public int Kit;
	private String descricaoKit;
	/**
	 * Read by the owner when this card is selected.
	 */
	public double Preco;
	public boolean Marcado;

	//--- ELEMENTOS DE TELA
	public View content;
	private ImageView imgCheck;
	private TextView lblTitulo1;

	//--- LISTENERS
	public Constantes.OnBtnOk OnSelected;

	public CardapioKit(Aplicacao appDMS, int Empresa, int Revenda, int kit, int estrelas, double preco, boolean marcado, final int parcelas, String descKit, String titulo, String subTitulo, double valorParcelas)
	{
		//--- DEFINE O DMS
		app = appDMS;

		//--- INICIALIZA VARIAVEIS
		empresa = Empresa;
		revenda = Revenda;
		Kit = kit;
		descricaoKit = descKit;
		Preco = preco;

		//--- INICIALIZA A TELA
		content = ((Activity) app.ctx).getLayoutInflater().inflate(R.layout.lay_cardapio_kit, null);

		ImageView img1 = (ImageView)content.findViewById(R.id.img1);
		ImageView img2 = (ImageView)content.findViewById(R.id.img2);
		ImageView img3 = (ImageView)content.findViewById(R.id.img3);
		lblTitulo1 = (TextView)content.findViewById(R.id.lblTitulo1);
		TextView lblTitulo2 = (TextView)content.findViewById(R.id.lblTitulo2);
		TextView lblPreco = (TextView)content.findViewById(R.id.lblPreco);
		imgCheck = (ImageView)content.findViewById(R.id.imgCheck);

		lblTitulo1.setText(titulo);
		lblTitulo2.setText(subTitulo);

		// One star hides the second and third images, two hides the third, and any other value
		// shows all three.
		if (estrelas == 1) {
			img2.setVisibility(View.GONE);
			img3.setVisibility(View.GONE);
		}
		if (estrelas == 2)
			img3.setVisibility(View.GONE);

		// For example, 3 installments of 50 are shown as "3x R$ " followed by the formatted 50.
		lblPreco.setText(parcelas + "x R$ "+app.ut.FormatCurrency(valorParcelas));

		//--- EVENTOS
		content.findViewById(R.id.slInfo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!app.ValidClick("slInfo"))
					return;

				// With no stored description, DadosKit looks up the contents by Kit and
				// installment count; otherwise TelaInfo shows the text under the title.
				if (Utils.StringEmpty(descricaoKit)) {
					final DadosKit dados = new DadosKit(app, empresa, revenda, 0L, 0, Kit, "", 0, parcelas,true);
					dados.listener = new Constantes.OnBtnOk() {
						@Override
						public void onSelected(Object sender, String origem) {
						}
					};
					dados.Show();
				}
				else {
					TelaInfo telaInfo = new TelaInfo(app,"Conteúdo do Pacote \nRevisão "+app.ut.PrimeiraLetraPalavraMaiuscula(lblTitulo1.getText().toString()),descricaoKit);
					telaInfo.Show();
				}
			}
		});
		content.findViewById(R.id.slContent).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!app.ValidClick("content" + Kit))
					return;

				// OnSelected must be set by the owner; Kit is boxed to Integer as the sender.
				OnSelected.onSelected(Kit,"");
			}
		});

		//--- ATUALIZA O STATUS
		AtualizaMarcado(marcado);
	}

	//------------------------------------------------------------------------------------------------------------------
	public void AtualizaMarcado(boolean marcado) {
		// Only sets this card's flag and icon; unmarking the other cards is left to the owner.
		Marcado = marcado;
		if (marcado)
			imgCheck.setImageResource(R.drawable.ic_check_4);
		else
			imgCheck.setImageResource(R.drawable.ic_check_4_un);
	}
}
