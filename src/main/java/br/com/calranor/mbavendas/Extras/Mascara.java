package br.com.calranor.mbavendas.Extras;

/**
 * Text masks for display: CPF/CNPJ, CEP, phones and dates. Each '#' in a mask takes the next
 * letter or digit of the value; any other mask character is copied as is.
 */
public class Mascara {

    /**
     * Fills the mask with the value's letters and digits. Separators already in the value are
     * dropped first, so a value that is already masked comes out the same: "31/12/2019" and
     * "31122019" both give "31/12/2019" with "##/##/####". Output stops as soon as the value runs
     * out, without trailing separators ("1234" gives "12/34"); extra characters beyond the mask
     * are dropped. A null value gives "".
     */
    public String formatar(String mascara, String valor) {
        if (valor == null) {
            return "";
        }
        String semSeparadores = valor.replaceAll("[^A-Za-z0-9]", "");
        StringBuilder resultado = new StringBuilder();
        int posicao = 0;

        for (int i = 0; i < mascara.length(); i++) {
            if (posicao >= semSeparadores.length()) {
                break;
            }
            char c = mascara.charAt(i);
            if (c == '#') {
                resultado.append(semSeparadores.charAt(posicao));
                posicao++;
            } else {
                resultado.append(c);
            }
        }
        return resultado.toString();
    }

    /**
     * Date as dd/MM/yyyy. Accepts the server's yyyy-MM-dd (a time after it is ignored) and dates
     * already in day-month-year order (ddMMyyyy, dd-MM-yyyy, dd/MM/yyyy). Null, blank, "null" and
     * the zero date 0000-00-00 give ""; any other text is returned unchanged.
     */
    public String formatarData(String data) {
        if (data == null) {
            return "";
        }
        String d = data.trim();
        if (d.equals("") || d.equalsIgnoreCase("null") || d.matches("[0\\-/.: ]+")) {
            return "";
        }
        if (d.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
            return d.substring(8, 10) + "/" + d.substring(5, 7) + "/" + d.substring(0, 4);
        }
        if (d.matches("\\d{2}[-/.]?\\d{2}[-/.]?\\d{4}")) {
            return formatar("##/##/####", d);
        }
        return d;
    }
}
