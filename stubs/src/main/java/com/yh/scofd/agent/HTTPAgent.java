package com.yh.scofd.agent;

import java.awt.image.BufferedImage;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.ofdrw.converter.ofdconverter.ImageConverter;
import org.ofdrw.converter.ofdconverter.PDFConverter;
import org.ofdrw.layout.OFDDoc;
import org.ofdrw.layout.element.Paragraph;
import org.ofdrw.layout.element.Position;
import org.ofdrw.reader.OFDReader;

/**
 * Stands in for the vendor SDK's OFD conversion agent client (com.yh.scofd.agent.HTTPAgent), which
 * sends files to the vendor's conversion server. This one converts on this machine and does not
 * call the agent URL:
 * <ul>
 * <li>images: ofdrw's ImageConverter, one page per image;</li>
 * <li>PDF: ofdrw's PDFConverter draws the pages; the text of each page (read with PDFBox) is laid
 * over it as an invisible text layer, so the OFD carries its text as a converter's output does;</li>
 * <li>office files, txt and html: LibreOffice headless ({@code soffice}, Debian package
 * libreoffice-nogui; another binary through the system property {@code soffice.path}) makes a PDF
 * first, which then goes the PDF way.</li>
 * </ul>
 */
public class HTTPAgent implements Closeable {
    private static final long SOFFICE_TIMEOUT_MINUTES = 3;

    private final String agentUrl;
    private final List<Path> tempFiles = new ArrayList<>();

    public HTTPAgent(String agentUrl) {
        this.agentUrl = agentUrl;
    }

    /**
     * One office, txt or PDF file to one OFD written to out.
     */
    public void officesToOFD(List<File> files, OutputStream out) throws Exception {
        if (files.size() != 1) {
            throw new IllegalArgumentException("officesToOFD converts one file at a time, got " + files.size());
        }
        File file = files.get(0);
        Path pdf = file.getName().toLowerCase().endsWith(".pdf") ? file.toPath() : toPdf(file, "pdf");
        pdfToOFD(pdf, out);
    }

    /**
     * Images to an OFD with one page per image. pageWidth is the page width in pixels at 96 dpi;
     * the height keeps the image's proportions.
     */
    public void imagesToOFD(List<File> files, OutputStream out, float pageWidth) throws Exception {
        double widthMm = pageWidth * 25.4 / 96;
        try (ImageConverter converter = new ImageConverter(out)) {
            for (File file : files) {
                BufferedImage image = ImageIO.read(file);
                if (image == null) {
                    throw new IOException("not a readable image: " + file.getName());
                }
                converter.append(file.toPath(), widthMm, widthMm * image.getHeight() / image.getWidth());
            }
        }
    }

    public void htmlFileToOFD(File html, OutputStream out) throws Exception {
        pdfToOFD(toPdf(html, "pdf:writer_web_pdf_Export"), out);
    }

    /**
     * Deletes the temporary files of the conversions.
     */
    @Override
    public void close() throws IOException {
        for (Path path : tempFiles) {
            FileUtils.deleteQuietly(path.toFile());
        }
        tempFiles.clear();
    }

    private Path toPdf(File source, String format) throws IOException, InterruptedException {
        Path dir = Files.createTempDirectory("ofd-agent");
        tempFiles.add(dir);
        Path sofficeLog = dir.resolve("soffice.log");
        Process process = new ProcessBuilder(System.getProperty("soffice.path", "soffice"),
                "--headless", "--norestore",
                "-env:UserInstallation=" + dir.resolve("profile").toUri(),
                "--convert-to", format, "--outdir", dir.toString(), source.getAbsolutePath())
                .redirectErrorStream(true)
                .redirectOutput(sofficeLog.toFile())
                .start();
        if (!process.waitFor(SOFFICE_TIMEOUT_MINUTES, TimeUnit.MINUTES)) {
            process.destroyForcibly();
            throw new IOException("soffice did not finish converting " + source.getName());
        }
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        Path pdf = dir.resolve((dot < 0 ? name : name.substring(0, dot)) + ".pdf");
        if (!Files.exists(pdf)) {
            throw new IOException("soffice could not convert " + name + " (agent " + agentUrl + "): "
                    + new String(Files.readAllBytes(sofficeLog), StandardCharsets.UTF_8).trim());
        }
        return pdf;
    }

    private void pdfToOFD(Path pdf, OutputStream out) throws IOException {
        Path drawn = Files.createTempFile("ofd-agent", ".ofd");
        tempFiles.add(drawn);
        try (PDFConverter converter = new PDFConverter(drawn)) {
            converter.convert(pdf);
        }
        try (PDDocument document = PDDocument.load(pdf.toFile());
             OFDReader reader = new OFDReader(drawn);
             OFDDoc ofdDoc = new OFDDoc(reader, out)) {
            PDFTextStripper stripper = new PDFTextStripper();
            for (int page = 1; page <= document.getNumberOfPages(); page++) {
                stripper.setStartPage(page);
                stripper.setEndPage(page);
                String text = stripper.getText(document).trim();
                if (text.isEmpty()) {
                    continue;
                }
                double widthMm = document.getPage(page - 1).getMediaBox().getWidth() * 25.4 / 72;
                Paragraph textLayer = new Paragraph(text, 3d);
                textLayer.setPosition(Position.Absolute).setXY(0d, 0d).setWidth(widthMm).setOpacity(0d);
                ofdDoc.getAVPage(page).add(textLayer);
            }
        }
    }
}
