/*
 * Streams files from disk to an HTTP response as attachments. Each download resolves a File and
 * calls setConfig to write the attachment and content-type headers, encoding the file name
 * differently per browser. It then copies the bytes into the response output stream using a
 * 1024-byte buffer. Template names are resolved under baseUrl/template and refused if their
 * canonical path falls outside that directory. download, downloadReport and downloadFile use the
 * path the caller passes as is. I/O failures are logged and rethrown as RuntimeException.
 */
package com.sylanix.admin.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class DownloadUtils {
    private final Logger LOG = LoggerFactory.getLogger(DownloadUtils.class);

    /**
     * Root directory for saved files, read from the file.saveUrl property. Templates are read from
     * its "template" subdirectory.
     */
    @Value("${file.saveUrl}")
    private String baseUrl ;
    /**
     * 下载模板文件
     * @param fileName 文件名称
     * @param request 请求
     * @param response 响应
     */
    public void downloadTemplate(String fileName,HttpServletRequest request,HttpServletResponse response){

        File templateDir = new File(baseUrl + "/template");
        File path = new File(templateDir,fileName);
        // Canonical paths resolve ".." and symbolic links, so a name such as "../x.txt" resolves
        // outside templateDir and is refused before any header is written.
        if (!isWithin(templateDir, path)) {
            LOG.error("下载的文件【{}】不在模板目录中",fileName);
            throw new RuntimeException("下载文件["+fileName+"]时出错");
        }

        // Headers are set before anything is written to the output stream, because once the
        // response is committed its headers can no longer change.
        setConfig(fileName,request,response);

        // Existence is not checked first. A missing template surfaces as a FileNotFoundException
        // from the stream constructor and is rethrown as a RuntimeException.
        try (FileInputStream inputStream = new FileInputStream(path);
             OutputStream out = response.getOutputStream()){
            LOG.debug("正在下载的文件【{}】路径为{}",fileName,path.getAbsolutePath());
            // copy returns the total number of bytes copied, which is only logged.
            // try-with-resources closes both the file stream and the response stream.
            long count = IOUtils.copy(inputStream,out,1024);
            LOG.debug("已下载的文件【{}】大小为{}",fileName,count);
        } catch (IOException e) {
            LOG.error("下载文件【{}】时出错",fileName,e);
            throw new RuntimeException("下载文件["+fileName+"]时出错",e);
        }
    }

    /**
     * 下载文件
     * @param path 文件路径
     * @param downFileName 下载文件名称
     * @param request request
     * @param response response
     */
    public void download(File path,String downFileName,HttpServletRequest request,HttpServletResponse response){
        // A missing file is rejected before any headers are set, so the caller can still produce a
        // different response.
        if(!path.exists()){
            LOG.error("下载的文件【{}】不存在,路径为{}",downFileName,path.getAbsolutePath());
            throw new RuntimeException("下载的文件["+downFileName+"]不存在");
        }

        setConfig(downFileName,request,response);

        try (FileInputStream inputStream = new FileInputStream(path);
             OutputStream out = response.getOutputStream()){
            LOG.debug("正在下载的文件【{}】路径为{}",downFileName,path.getAbsolutePath());
            long count = IOUtils.copy(inputStream,out,1024);
            LOG.debug("已下载的文件【{}】大小为{}",downFileName,count);
        } catch (IOException e) {
            LOG.error("下载文件【{}】时出错",downFileName,e);
            throw new RuntimeException("下载文件["+downFileName+"]时出错",e);
        }
    }

    /**
     *
     * @param path 文件路径
     * @param downFileName 文件名称
     * @param request 请求
     * @param response 响应
     */
    public void downloadReport(String path,String downFileName,HttpServletRequest request,HttpServletResponse response){
        // The path string is wrapped without any directory check and handed to download.
        download(new File(path),downFileName,request,response);
    }

    /**
     * 下载配置
     * @param fileName 文件名称
     * @param request request
     * @param response response
     */
    public void setConfig(String fileName,HttpServletRequest request,HttpServletResponse response){
        //解决中文名称乱码的问题
        String userAgent = request.getHeader("User-Agent");
        try {
            //针对IE或者以IE为内核的浏览器：
            if (userAgent.contains("MSIE") || userAgent.contains("Trident")) {
                fileName = URLEncoder.encode(fileName, "UTF-8");
            } else {
                //非IE浏览器的处理：
                fileName = new String(fileName.getBytes("UTF-8"), "ISO-8859-1");
            }
        } catch (UnsupportedEncodingException e) {
            LOG.error("下载文件["+fileName+"]时文件名编码出错",e);
            throw new RuntimeException( "下载文件["+fileName+"]时文件名编码出错",e);
        }
        // Marking the content as an attachment makes the browser save it rather than display it.
        response.setHeader( "Content-disposition", String.format("attachment; filename=\"%s\"", fileName) );
        response.setContentType("application/octet-stream;charset=utf-8");
        response.setCharacterEncoding("UTF-8");
    }


    /**
     * 下载文件
     * @param attachmentPath 附件路径
     * @param request request
     * @param response response
     */
    public void downloadFile(String attachmentPath,HttpServletRequest request,HttpServletResponse response){
        File path = new File(attachmentPath);
        // getName strips the directory part for either separator: "/data/a/report.pdf" is offered
        // as "report.pdf".
        String fileName = FilenameUtils.getName(attachmentPath);
        this.download(path,fileName,request,response);
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getBaseUrl(String name) {
        // Joins baseUrl and name with the platform separator, for example "/srv/files" and "x.pdf"
        // give "/srv/files/x.pdf". The name is not confined to baseUrl.
        return FileUtils.getFile(this.baseUrl,name).getPath();
    }

    private boolean isWithin(File base, File file) {
        try {
            // Path.startsWith compares whole name elements, so "/t/templateX" is not counted as
            // inside "/t/template". If canonicalization fails, the file is treated as outside.
            return file.getCanonicalFile().toPath().startsWith(base.getCanonicalFile().toPath());
        } catch (IOException e) {
            return false;
        }
    }
}
