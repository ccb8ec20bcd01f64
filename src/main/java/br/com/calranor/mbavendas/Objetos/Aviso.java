package br.com.calranor.mbavendas.Objetos;

import java.io.Serializable;

/**
 * Notice sent to the seller: sender, date, subject and message. Serializable so it can travel as
 * an intent extra. The date is text as received, normally "yyyy-MM-dd HH:mm:ss".
 */
public class Aviso implements Serializable {

    private static final long serialVersionUID = 1L;

    private String remetente;
    private String data;
    private String assunto;
    private String mensagem;

    public Aviso() {
    }

    public String getRemetente() {
        return remetente;
    }

    public void setRemetente(String remetente) {
        this.remetente = remetente;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getAssunto() {
        return assunto;
    }

    public void setAssunto(String assunto) {
        this.assunto = assunto;
    }

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }
}
