/*
 * Mutable holder for one app user. The full constructor fills every field at once, as the tests do
 * when inserting and logging in a user. The no-argument constructor leaves ints at 0 and strings
 * at null.
 */
package br.com.calranor.mbavendas.Objetos;

/**
 * App user (seller "VEN" or consultant "CON") with login data and the logged-in flag (1 logged in,
 * 0 not).
 */
public class Usuarios {

    private int cod_usuario;
    private String nome;
    private String login;
    /**
     * senha is held exactly as given; this class does no hashing or masking.
     */
    private String senha;
    /**
     * logado is an int flag and not a boolean, so any value other than 1 or 0 is stored unchanged.
     */
    private int logado;
    private String tipo;

    public Usuarios() {
    }

    public Usuarios(int cod_usuario, String nome, String login, String senha, int logado, String tipo) {
        this.cod_usuario = cod_usuario;
        this.nome = nome;
        this.login = login;
        this.senha = senha;
        this.logado = logado;
        this.tipo = tipo;
    }

    public int getCod_usuario() {
        return cod_usuario;
    }

    public void setCod_usuario(int cod_usuario) {
        this.cod_usuario = cod_usuario;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public int getLogado() {
        return logado;
    }

    public void setLogado(int logado) {
        this.logado = logado;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }
}
