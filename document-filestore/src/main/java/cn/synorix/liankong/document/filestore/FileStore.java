package cn.synorix.liankong.document.filestore;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 文件存储
 */
public interface FileStore {

    /**
     * 文件写入
     * @param path 相对路径
     * @param bytes 内容
     * @throws IOException
     */
    void write(String path, byte[] bytes) throws IOException;

    /**
     * 文件写入
     * @param path  相对路径
     * @param inputStream 内容
     * @throws IOException
     */
    void write(String path, InputStream inputStream) throws IOException;

    /**
     * 文件读取
     * @param path 相对路径
     * @throws IOException
     */
    byte[] read(String path) throws IOException;

    /**
     * 文件读取
     * @param path 相对路径
     * @throws IOException
     */
    InputStream readAsStream(String path) throws IOException;

    /**
     * 文件删除
     * @param path 相对路径
     * @throws IOException
     */
    void delete(String path) throws IOException;

    /**
     * 判断文件是否存在
     * @param path 相对路径
     * @return boolean
     * @throws IOException
     */
    boolean exists(String path) throws IOException;

    /**
     * 列出目录下所有文件
     * @param path 相对路径
     * @return List(String)
     * @throws IOException
     */
    List<String> list(String path) throws IOException;

	/**
	 * 文件copy
	 * @param oldFileName 资源路径
	 * @param newFileName 目标路径
	 * @param path 指定的文档目录
	 */
    void copyFile(String oldFileName,String newFileName, String path);
}
