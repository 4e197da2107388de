/*
 * Finds the platform's print services and sends a file to one of them. Printers are looked up
 * fresh on every call, by name and ignoring case, so a printer added after startup is picked up.
 * print reads the file either from a local path or over HTTP. It hands the stream to the service
 * with automatic format detection and fixed A4 duplex settings. It then closes the stream and the
 * connection whatever the outcome. Failures surface as IllegalStateException, IOException or
 * javax.print.PrintException; this is not the agent's own PrintException.
 */
package cn.synorix.liankong.print.agent.print;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.MediaName;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.Sides;

public class PrinterUtils {


    public static void main(String[] args) throws IOException, PrintException {
        print( "","C:\\Users\\someuser\\Desktop\\HelloWorld.ofd");
    }

    /**
     * 获取所有打印机
     */
    public static List<String> getAllPrinters() {
        List<String> printerNames = new ArrayList<>();
        // 获取当前所有打印机
        PrintService[] printServices = PrinterJob.lookupPrintServices();
        // When no printers are installed, the count logged is 0 and the returned list is empty.
        System.out.println(String.format("共查找到打印机: %s 台", printServices.length));
        for (PrintService printService : printServices) {
            printerNames.add(printService.getName());
        }
        return printerNames;
    }

    /**
     * 根据名称查找 PrintService
     */
    public static PrintService findPrintService(String printerName) {
        PrintService[] printServices = PrinterJob.lookupPrintServices();
        for (PrintService printService : printServices) {
            // The first case-insensitive match wins. A null name matches nothing, so the method
            // returns null.
            if (printService.getName().equalsIgnoreCase(printerName)) {
                return printService;
            }
        }
        return null;
    }

    /**
     * 根据名称查找打印机
     */
    public static PrinterJob findPrinterJob(String printerName) throws PrinterException {
        PrintService printService = findPrintService(printerName);
        // This method declares PrinterException, but a missing printer is reported as
        // IllegalStateException.
        if (printService == null) {
            throw new IllegalStateException("未找到指定的打印机 \"" + printerName + '"');
        }
        PrinterJob printerJob = PrinterJob.getPrinterJob();
        printerJob.setPrintService(printService);
        return printerJob;
    }


    /**
     * @param printerName 打印机名
     * @param filePath File Path or Url
     */
    public static void print(String printerName, String filePath) throws IOException, PrintException {
        // The printer is resolved before any file is opened, so an unknown name fails without
        // touching the file or the network.
        PrintService printService = findPrintService(printerName);
        if (printService == null) {
            throw new IllegalStateException("未找到指定的打印机，请检查。");
        }
        InputStream fileInputStream = null;
        HttpURLConnection conn = null;
        try {
            // The prefix test is case-sensitive. "https" URLs also match, and their connection
            // class is a subclass of HttpURLConnection, so the cast holds. A null filePath throws
            // NullPointerException here. After the stream is obtained, the job is sent with
            // AUTOSENSE, so the print service detects the format itself. It carries one copy, ISO
            // A4 white media, duplex sides and a printable area of 0,0 to 210 by 296 mm.
            if(filePath.startsWith("http")) {
                URL url = new URL(filePath);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // Connect and read each give up after 5000 ms, so a stalled server cannot hold the
                // request thread indefinitely.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                // Only a status of exactly 200 opens the response stream.
                if(conn.getResponseCode()==200){
                    fileInputStream = conn.getInputStream();
                }
            }else {
                fileInputStream = new FileInputStream(new File(filePath));
            }
            //指定打印输出格式 jpeg pdf png gif等
            DocFlavor flavor = DocFlavor.INPUT_STREAM.AUTOSENSE;
            //设定打印内容
            Doc doc = new SimpleDoc(fileInputStream, flavor, null);
            //指定打印为请求属性集
            HashPrintRequestAttributeSet pras = new HashPrintRequestAttributeSet();
            //打印份数
            pras.add(new Copies(1));
            //指定材质为A4
            pras.add(MediaName.ISO_A4_WHITE);
            //指定是否双面打印
            pras.add(Sides.DUPLEX);
            //可打印区域：x、y、宽度、高度，单位为毫米
            pras.add(new MediaPrintableArea(0, 0, 210, 296, MediaPrintableArea.MM));
            //设定打印
            DocPrintJob printerJob = printService.createPrintJob();
            //执行打印
            printerJob.print(doc, pras);
            System.out.println("打印完成..");
        } finally {
            if (fileInputStream != null) {
                fileInputStream.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

}
