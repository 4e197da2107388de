/*
 * Keeps files on the local disk under one base directory, which the constructor creates when
 * absent and rejects when it is an existing non-directory. Every public operation first turns its
 * relative path into a File through resolve, which refuses paths that normalize outside the base.
 * Both public writes go through the three-argument write with force set, so writing to an existing
 * path replaces it.
 */
package cn.synorix.liankong.document.filestore.disk;

import cn.synorix.liankong.document.filestore.FileStore;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 本地磁盘
 */
public class DiskFileStore implements FileStore {
    private static final Logger log = LoggerFactory.getLogger(DiskFileStore.class);
    private File baseDir;
    private final static String SEPARATOR = File.separator;

    public DiskFileStore(String baseDir) {
        File dir = new File(baseDir);
        if(!dir.exists()) {
            dir.mkdirs();
        } else {
            if (!dir.isDirectory()) {
                throw new RuntimeException(baseDir + " is not a valid directory");
            }
        }

        this.baseDir = dir;
    }

    @Override
    public void write(String path, byte[] bytes) throws IOException {
        write(path, new ByteArrayInputStream(bytes), true);
    }

    @Override
    public void write(String path, InputStream inputStream) throws IOException {
        write(path, inputStream, true);
    }

    @Override
    public byte[] read(String path) throws IOException {
        File file = resolve(path);
        return FileUtils.readFileToByteArray(file);
    }

    @Override
    public InputStream readAsStream(String path) throws IOException {
        File file = resolve(path);
        log.info("[path:] {}",path);
        log.info("[filePath:] {}",baseDir+path);
        return new FileInputStream(file);
    }

    @Override
    public void delete(String path) throws IOException {
        File file = resolve(path);
        if(file.exists()) file.delete();
    }

    @Override
    public boolean exists(String path) throws IOException {
        File file = resolve(path);
        return file.exists();
    }

    @Override
    public List<String> list(String path) throws IOException {
        File file = resolve(path);
        File[] files = file.listFiles();
        // listFiles yields null when the target is not a directory or cannot be read; only bare
        // file names are returned, not paths relative to the base.
        if (files == null) throw new IOException("Not a directory: " + path);
        return Arrays.stream(files).map(f -> f.getName()).collect(Collectors.toList());
    }

    /**
     * Joins path to the base directory, then compares both as absolute, normalized paths;
     * Path.startsWith matches whole name elements, so with base /data the path ../x normalizes to
     * /x and is rejected, while sub/../a.txt becomes /data/a.txt and passes. The unnormalized File
     * is what gets returned.
     */
    private File resolve(String path) throws IOException {
        File file = new File(baseDir, path);
        Path base = baseDir.toPath().toAbsolutePath().normalize();
        Path target = file.toPath().toAbsolutePath().normalize();
        if (!target.startsWith(base)) {
            throw new IOException("Invalid path: " + path);
        }
        return file;
    }

    /**
     * With force false an existing file makes the call fail with FileAlreadyExistsException;
     * otherwise it is deleted, missing parent directories are made, and the stream is copied in.
     */
    private void write(String path, InputStream inputStream, boolean force) throws IOException {
        File file = resolve(path);
        if(file.exists()) {
            if(force) {
                file.delete();
            } else {
                throw new FileAlreadyExistsException(path);
            }
        }
        File parent = file.getParentFile();
        if(!parent.exists()) parent.mkdirs();
        file.createNewFile();
        write(file, inputStream);
    }

    private void write(File file, InputStream inputStream) throws IOException {
        FileUtils.copyInputStreamToFile(inputStream, file);
    }

    @Override
    public void copyFile(String source, String target,String dir) {
        try {
            // A null or empty directory ends the call with nothing copied and no error.
            if(dir==null||dir.equals("")) {
               return;
            }
            File sourceFile = resolve(source);
            // The target name is placed inside dir, and an existing target is left as it is rather
            // than overwritten.
            File file = resolve(dir+SEPARATOR+target);
            if (!file.exists()) {
                Files.copy(sourceFile.toPath(),
                        file.toPath());
            }
        }catch (Exception ex){
            // Any failure, including an invalid path from resolve, is logged by message only and
            // rethrown unchecked, because this method declares no IOException.
            log.error("文件copy失败 {}",ex.getMessage());
            throw new RuntimeException("文件copy失败");
        }
    }


    /**
     * 文件内容复制
     * @param file input
     * @param newFile out path
     * @throws IOException
     */
    private static void copyFile(File file,File newFile) throws IOException {
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(newFile));

        byte[] bys = new byte[1024];
        int len = 0;
        while ((len = bis.read(bys)) != -1){
            bos.write(bys, 0, len);
        }
        bos.close();
        bis.close();
    }


}
