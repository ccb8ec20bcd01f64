/*
 * Writes the given text as one paragraph into a PDF in the external storage root, then hands the
 * file to other apps through an ACTION_SEND intent. Any failure in either step is caught and
 * reported with a toast.
 */
package br.com.calranor.mbavendas.Extras;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class PdfCreator {
    
    public void createPDF(String content, int codPedido, Context context) {

        Document document = new Document();

        //Create time stamp
        SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.getDefault());
        String date = dateFormat.format(System.currentTimeMillis());
        // The name is ddMMyyyy_HHmmss followed by the order code, so two PDFs for the same order
        // in the same second overwrite each other.
        String fileName = date + "_" + codPedido;

        String PDFName = Environment.getExternalStorageDirectory() + "/" + fileName + ".pdf";

        try {
            PdfWriter.getInstance(document, new FileOutputStream(PDFName));
            document.open(); // Open Document to write
            document.add(new Paragraph(content)); // Add Text to PDF file
            document.close(); // Close document

            // The document is closed before this, so the file is complete. The authority must
            // match the FileProvider declared in the manifest.
            Uri uri = FileProvider.getUriForFile(context, "br.com.calranor.mbavendas.fileprovider", new File(PDFName));
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            i.setType("application/pdf");
            i.putExtra(Intent.EXTRA_STREAM,uri);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // If no app handles the intent, this throws, so the success toast is skipped and the
            // failure toast shows.
            context.startActivity(i);

            Toast.makeText(context, fileName+".pdf \n criado com sucesso!", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Falha ao gerar o PDF!", Toast.LENGTH_SHORT).show();
        }
    }


}
