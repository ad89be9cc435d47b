/*
 * Turns exceptions thrown while handling Spring MVC requests into error responses. Each handler
 * logs the failure. When isRest accepts the request, the handler builds a JSON view through
 * jsonModelAndView with a code and a message; otherwise it returns an error page view. Every
 * handler is annotated with HTTP 200, so the real status travels only in the "code" field of the
 * JSON body. The SQL, runtime and parameter handlers use the current time in milliseconds as an
 * error id, writing the same number to the log as errorId and to the client as 错误码, so a code a
 * user reports can be matched to its log line.
 */
package com.meltadex.admin.common.exception;

import com.mysql.jdbc.exceptions.MySQLSyntaxErrorException;
import com.meltadex.admin.common.domain.JsonResult;

import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.authz.UnauthorizedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.ConversionNotSupportedException;
import org.springframework.beans.TypeMismatchException;
import org.springframework.dao.DataAccessException;
import org.springframework.http.HttpStatus;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.validation.BindException;
import org.springframework.web.HttpMediaTypeNotAcceptableException;
import org.springframework.web.HttpMediaTypeNotSupportedException;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.MissingPathVariableException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.ServletRequestBindingException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.context.request.ServletWebRequest;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.context.request.async.AsyncRequestTimeoutException;
import org.springframework.web.multipart.support.MissingServletRequestPartException;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.NoHandlerFoundException;
import org.springframework.web.servlet.mvc.multiaction.NoSuchRequestHandlingMethodException;
import org.springframework.web.servlet.view.json.MappingJackson2JsonView;

/**
 * 全局异常处理类
 */
@RestControllerAdvice
public class GlobalExceptionHandler {

    private static final Logger log = LoggerFactory.getLogger(GlobalExceptionHandler.class);

    /**
     *  判断是否rest 请求
     * @param webRequest
     * @return
     */
    public boolean isRest(WebRequest webRequest){
        String accept = webRequest.getHeader("Accept");
        return true;
    }


    /**
     *  拦截 NoHandlerFoundException 异常
     * @param e
     * @param webRequest
     * @param response
     * @return
     */
    @ResponseStatus(value=HttpStatus.OK)
    @ExceptionHandler(value = NoHandlerFoundException.class)
    public ModelAndView resourceNotFoundException(NoHandlerFoundException e, WebRequest webRequest,
                                                    HttpServletResponse response) {
        // The JSON code is fixed at "404" and the message carries the requested URL, e.g. "Not
        // Found. url:/admin/missing".
        log.error("error={}", e);
        if(isRest(webRequest)){
            JsonResult jsonResult = new JsonResult(HttpStatus.NOT_FOUND.value()+"", "Not Found. url:" + e.getRequestURL());
            return jsonModelAndView(jsonResult);
        }else{
            return new ModelAndView("error/404.html");
        }
    }

    /**
     *  拦截 sql异常
     * @return
     */
    @ResponseStatus(value=HttpStatus.OK)
    @ExceptionHandler(value = {SQLException.class, DataAccessException.class, MySQLSyntaxErrorException.class})
    public ModelAndView sqlExceptionHandler(Exception e, WebRequest webRequest, HttpServletResponse response) {
        // DataAccessException is also a RuntimeException, but Spring picks the handler with the
        // closest matching exception type, so it lands here rather than in
        // runtimeExceptionHandler. At time 1234 the log shows "errorId =1234" and the client sees
        // "DB操作错误，请联系管理员。错误码:1234" with code "500", without consulting exceptionHttpStatus.
        long time = System.currentTimeMillis();
        //转换成一条string format后的日志+Exception，用于写入日志文件
        log.error("errorId ={} , error =", time, e);
        if(isRest(webRequest)){
            String msg = "DB操作错误，请联系管理员。错误码:"+time;
            JsonResult jsonResult = new JsonResult(HttpStatus.INTERNAL_SERVER_ERROR.value()+"", msg);
            return jsonModelAndView(jsonResult);
        }else{
            return new ModelAndView("error/500.html");
        }
    }

    /**
     *  拦截 acl 异常
     * @return
     */
    @ResponseStatus(value=HttpStatus.OK)
    @ExceptionHandler(value = UnauthorizedException.class)
    public ModelAndView shiroExceptionHandler(Exception e, WebRequest webRequest, HttpServletResponse response) {
        // Shiro's UnauthorizedException is a RuntimeException, yet the closest-type rule routes it
        // here; the client gets code "403" and a fixed message, and this handler writes no log
        // line.
        long time = System.currentTimeMillis();
        if(isRest(webRequest)){
            String msg = "操作失败，无访问权限，请联系管理员。";
            JsonResult jsonResult = new JsonResult(HttpStatus.FORBIDDEN.value()+"", msg);
            return jsonModelAndView(jsonResult);
        }else{
            return new ModelAndView("error/500.html");
        }
    }

    /**
     *  拦截未捕获的运行异常 RuntimeException
     * @param e
     * @param webRequest
     * @return
     */
    @ResponseStatus(value=HttpStatus.OK)
    @ExceptionHandler(value = {RuntimeException.class, ServletException.class, BindException.class})
    public ModelAndView runtimeExceptionHandler(Exception e, WebRequest webRequest, HttpServletResponse response) {
        long time = System.currentTimeMillis();
        //转换成一条string format后的日志+Exception，用于写入日志文件
        log.error("errorId ={} ,url="+requestUri(webRequest) + ", error =", time, e);
        // Unlike the SQL handler, the code depends on the exception type:
        // HttpRequestMethodNotSupportedException, a ServletException, yields 405, while a plain
        // NullPointerException falls to the last branch and yields 500.
        int responseStatus = exceptionHttpStatus(e);
        if(isRest(webRequest)) {
            String msg = "系统错误，请联系管理员。错误码:" + time;
            JsonResult jsonResult = new JsonResult(responseStatus + "", msg);
            return jsonModelAndView(jsonResult);
        }else{
            return new ModelAndView("error/500.html");
        }
    }



    /**
     * 捕获自定义ParamException异常处理
     * @param paramException
     * @param webRequest
     * @param response
     * @return
     */
    @ResponseStatus(value=HttpStatus.OK)
    @ExceptionHandler(value = ParamException.class)
    public ModelAndView paramExceptionHandler(ParamException paramException, WebRequest webRequest,
                                              HttpServletResponse response) {
        long time = System.currentTimeMillis();
        //转换成一条string format后的日志+Exception，用于写入日志文件
        log.error("errorId ={} ,url="+requestUri(webRequest) + ", error =", time, paramException);
        // ParamException goes through the same status mapping, and its own message is shown to the
        // client with the error id appended directly, e.g. message "X" at time 1234 becomes
        // "X错误码:1234".
        int responseStatus = exceptionHttpStatus(paramException);
        if(isRest(webRequest)) {
            String msg = paramException.getMessage()+"错误码:" + time;
            JsonResult jsonResult = new JsonResult(responseStatus + "", msg);
            return jsonModelAndView(jsonResult);
        }else{
            return new ModelAndView("error/500.html");
        }
    }

    /**
     * 获取请求路径，非servlet请求时使用请求描述
     * @param request
     * @return
     */
    private String requestUri(WebRequest request) {
        // Servlet requests report the path through getRequestURI, which excludes the query string;
        // any other WebRequest falls back to getDescription(false), which leaves out client
        // details such as session and user.
        if (request instanceof ServletWebRequest) {
            return ((ServletWebRequest) request).getRequest().getRequestURI();
        }
        return request.getDescription(false);
    }

    /**
     * json 转换
     * @param jsonResult
     * @return
     */
    public ModelAndView jsonModelAndView(JsonResult jsonResult){
        // 转换成modelAndView
        ModelAndView modelAndView = new ModelAndView(new MappingJackson2JsonView());
        // MappingJackson2JsonView writes the model entries as one JSON object, giving
        // {"code":...,"message":...,"data":""}; data is always an empty string, and only code and
        // message are taken from JsonResult.
        modelAndView.addObject("code", jsonResult.getCode());
        modelAndView.addObject("message", jsonResult.getMessage());
        modelAndView.addObject("data", "");
        return modelAndView;
    }


    /**
     * 异常转状态码
     *
     * @param ex 异常
     * @return 状态码
     */
    public int exceptionHttpStatus(Exception ex) {
        HttpStatus httpStatus;
        // Branch order matters where types are related: MissingPathVariableException and
        // MissingServletRequestParameterException extend ServletRequestBindingException, and
        // ConversionNotSupportedException extends TypeMismatchException, so each is tested before
        // its parent. Moving MissingPathVariableException below ServletRequestBindingException
        // would change its 500 into 400.
        if (ex instanceof NoSuchRequestHandlingMethodException) {
            //找不到handleling方法
            httpStatus = HttpStatus.NOT_FOUND;
        } else if (ex instanceof HttpRequestMethodNotSupportedException) {
            //方法不支持
            httpStatus = HttpStatus.METHOD_NOT_ALLOWED;
        } else if (ex instanceof HttpMediaTypeNotSupportedException) {
            //请求媒体类型不支持
            httpStatus = HttpStatus.UNSUPPORTED_MEDIA_TYPE;
        } else if (ex instanceof HttpMediaTypeNotAcceptableException) {
            //不接受的媒体类型
            httpStatus = HttpStatus.NOT_ACCEPTABLE;
        } else if (ex instanceof MissingPathVariableException) {
            //丢失路径变量
            httpStatus = HttpStatus.INTERNAL_SERVER_ERROR;
        } else if (ex instanceof MissingServletRequestParameterException) {
            //丢失请求参数
            httpStatus = HttpStatus.BAD_REQUEST;
        } else if (ex instanceof ServletRequestBindingException) {
            //servlet请求绑定错误
            httpStatus = HttpStatus.BAD_REQUEST;
        } else if (ex instanceof ConversionNotSupportedException) {
            //不支持的转换
            httpStatus = HttpStatus.INTERNAL_SERVER_ERROR;
        } else if (ex instanceof TypeMismatchException) {
            //类型不匹配
            httpStatus = HttpStatus.BAD_REQUEST;
        } else if (ex instanceof HttpMessageNotReadableException) {
            //HTTP消息不可读
            httpStatus = HttpStatus.BAD_REQUEST;
        } else if (ex instanceof HttpMessageNotWritableException) {
            //HTTP消息不可写
            httpStatus = HttpStatus.INTERNAL_SERVER_ERROR;
        } else if (ex instanceof MethodArgumentNotValidException) {
            //方法参数验证错误
            httpStatus = HttpStatus.BAD_REQUEST;
        } else if (ex instanceof MissingServletRequestPartException) {
            //丢失servlet请求部分
            httpStatus = HttpStatus.BAD_REQUEST;
        } else if (ex instanceof BindException) {
            //绑定错误
            httpStatus = HttpStatus.BAD_REQUEST;
        } else if (ex instanceof NoHandlerFoundException) {
            //找不到
            httpStatus = HttpStatus.NOT_FOUND;
        } else if (ex instanceof AsyncRequestTimeoutException) {
            //异步请求超时
            httpStatus = HttpStatus.SERVICE_UNAVAILABLE;
        } else {
            // Any type not listed above reports 500; for ParamException that holds unless it
            // extends one of the listed types.
            httpStatus = HttpStatus.INTERNAL_SERVER_ERROR;
        }
        // The numeric value, e.g. 405 for METHOD_NOT_ALLOWED, is what the handlers concatenate
        // into the JSON "code" string.
        return httpStatus.value();
    }



}
