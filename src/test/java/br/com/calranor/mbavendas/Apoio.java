package br.com.calranor.mbavendas;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import br.com.calranor.mbavendas.Extras.Sync;
import br.com.calranor.mbavendas.Objetos.Configuracao;
import br.com.calranor.mbavendas.Objetos.Usuarios;
import br.com.calranor.mbavendas.RepositorioDB.TConfiguracao;
import br.com.calranor.mbavendas.RepositorioDB.TUsuarios;
import br.com.calranor.stubs.ServidorStub;

import static org.robolectric.Shadows.shadowOf;

/** Test support: the stand-in web service on a free loopback port, reached through the JVM proxy setting. */
public final class Apoio {
    private static ServidorStub servidor;

    public static synchronized ServidorStub servidor() throws IOException {
        if (servidor == null) {
            servidor = ServidorStub.iniciar(0, new File("stubs/dados.json"));
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(servidor.porta()));
        }
        return servidor;
    }

    /**
     * The demo company's settings as ConfiguracaoActivity stores them, user teste (cod 1) logged in,
     * and every table received from the stand-in through the app's own Sync.
     */
    public static void prepararDemo(Context ctx) throws IOException {
        servidor();
        Configuracao conf = new Configuracao();
        conf.setCod_emp("12345");
        conf.setUrl("http://servidor.example/vendas");
        conf.setDbName("DB_NAME");
        conf.setDbUser("DB_USER");
        conf.setDbPass("DB_PASSWORD");
        conf.setLoja("1");
        conf.setDescontoMax(100.0);
        conf.setTipo_desconto("P");
        conf.setDescontoPedido_item("I");
        conf.setPreco01(1);
        conf.setPreco02(1);
        conf.setPreco03(1);
        conf.setExibirEstoque(1);
        conf.setRazao_social("Empresa Demonstração Ltda");
        new TConfiguracao(ctx).inserir(conf);
        TUsuarios usuarios = new TUsuarios(ctx);
        usuarios.inserir(new Usuarios(1, "Usuário Teste", "teste", "teste", 0, "VEN"));
        usuarios.login(new Usuarios(1, "Usuário Teste", "teste", "teste", 0, "VEN"));
        new Sync(ctx).syncAll();
    }

    /** Runs the main looper until the condition holds (background threads and AsyncTasks finish), 10 s at most. */
    public static void esperar(Callable<Boolean> condicao) throws Exception {
        long fim = System.currentTimeMillis() + 10000;
        while (!condicao.call()) {
            if (System.currentTimeMillis() > fim) throw new AssertionError("tempo esgotado");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
