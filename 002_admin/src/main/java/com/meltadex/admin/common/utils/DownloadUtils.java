/*
 * Streams files from disk into an HTTP servlet response as downloads, rooted at a directory taken
 * from the file.saveUrl property. downloadTemplate resolves a name inside the template subfolder
 * and refuses anything that resolves outside it. download checks that the file exists, sets
 * attachment headers through setConfig, then copies the bytes. downloadReport and downloadFile
 * only turn a path string into the File and display name that download needs. I/O failures are
 * logged and rethrown as RuntimeException.
 */
package com.meltadex.admin.common.utils;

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

/**
 *下载操作工具类
 */
@Component
public class DownloadUtils {

    private final Logger LOG = LoggerFactory.getLogger(DownloadUtils.class);

    /**
     * Base storage directory; the template folder and both getBaseUrl variants are resolved
     * against it.
     */
    @Value("${file.saveUrl}")
    private String baseUrl;

    public void downloadTemplate(String fileName,HttpServletRequest request,HttpServletResponse response){
        File templateDir = new File(baseUrl + "/template");
        File path=new File(templateDir ,fileName);
        // Refuses names such as "../x.txt", whose canonical path is baseUrl/x.txt and so lacks the
        // baseUrl/template/ prefix.
        if (!isInsideDir(templateDir, path)) {
            LOG.error("下载的文件【{}】不在模板目录中", fileName);
            throw new RuntimeException("下载文件["+fileName+"]时出错");
        }
        // Unlike download, no Content-Disposition or content type is set before the body is
        // written.
        try (FileInputStream input = new FileInputStream(path);
             OutputStream output = response.getOutputStream()){
            LOG.debug("正在下载的文件【{}】路径为{}",fileName,path.getAbsolutePath());
            long count=IOUtils.copy(input, output, 1024);
            LOG.debug("已下载的文件【{}】大小为{}",fileName,count);
        } catch (IOException e) {
            LOG.error("下载文件【{}】时出错",e);
            throw new RuntimeException("下载文件["+fileName+"]时出错", e);
        }


    }



    private boolean isInsideDir(File dir, File file) {
        try {
            // The trailing separator keeps a sibling folder such as template2 from matching the
            // prefix. A path that cannot be canonicalized counts as outside.
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    public void download(File path,String downFileName,HttpServletRequest request, HttpServletResponse response){
        if(!path.exists()){
            LOG.error("下载的文件【{}】不存在,路径为{}", downFileName, path.getAbsolutePath());
            throw new RuntimeException("下载的文件["+downFileName+"]不存在");
        }

        // Headers are set before the output stream is opened, because they cannot change once the
        // body starts being written.
        setConfig(downFileName,request,response);
        
        try (FileInputStream input= new FileInputStream(path);
                OutputStream output=response.getOutputStream()
                ){
            LOG.debug("正在下载的文件【{}】路径为{}", downFileName, path.getAbsolutePath());
            long count = IOUtils.copy(input, output, 1024);
            LOG.debug("已下载的文件【{}】大小为{}", downFileName, count);
        } catch (IOException e) {
            LOG.error("下载文件【{}】时出错", e);
            throw new RuntimeException("下载文件[" + downFileName + "]时出错", e);
        }
        

    }

    public void downloadReport(String path,  String downFileName,HttpServletRequest request, HttpServletResponse response){
    	File downFile =new File(path);
    	download(downFile,downFileName,request,response);
    }
    public void setConfig(String fileName,HttpServletRequest request,HttpServletResponse response){
        String userAgent = request.getHeader("User-Agent");
        try{
            // 针对IE或者以IE为内核的浏览器（未带 User-Agent 的请求按非 IE 处理）：
            if (userAgent != null && (userAgent.contains("MSIE")||userAgent.contains("Trident"))) {
                // This is form encoding, so a space in the name becomes '+'.
                fileName = URLEncoder.encode(fileName, "UTF-8");
            } else {
                // Re-reads the UTF-8 bytes as ISO-8859-1 so each byte passes unchanged into the
                // header, and the browser can reassemble the UTF-8 name.
                fileName = new String(fileName.getBytes("UTF-8"), "ISO-8859-1");
            }
        }catch (UnsupportedEncodingException e){
            LOG.error("下载文件[" + fileName + "]时文件名编码出错", e);
            throw new RuntimeException("下载文件[" + fileName + "]时文件名编码出错", e);
        }
        response.setHeader("Content-disposition", String.format("attachment; filename=\"%s\"", fileName));
        response.setContentType("application/octet-stream;charset=utf-8");
        response.setCharacterEncoding("UTF-8");
    }

    public void downloadFile(String attachmentPath, HttpServletRequest request, HttpServletResponse response) {
        File path=new File(attachmentPath);
        // Uses the last path segment as the download name: "files/2/report.pdf" gives
        // "report.pdf".
        String fileName=FilenameUtils.getName(attachmentPath);
        download(path,fileName,request,response);
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getBaseUrl(String name) {
        // Joins baseUrl and name with the platform separator.
        return FileUtils.getFile(baseUrl,name).getPath();
    }
}
