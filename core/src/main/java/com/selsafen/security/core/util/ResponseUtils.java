/*
 * Writes an error or response model as JSON into a servlet response, using one shared Jackson
 * ObjectMapper. The sendError overloads build an ErrorResponseModel from a code and message (with
 * an optional stack trace) or from a Constant's code and value, and every path ends in send.
 */
package com.selsafen.security.core.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.selsafen.msf.api.model.ErrorResponseModel;
import com.selsafen.msf.api.model.ResponseModel;
import com.selsafen.msf.api.util.Constant;

import java.io.IOException;

import javax.servlet.ServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class ResponseUtils {

	private static Log logger = LogFactory.getLog(ResponseUtils.class);
	
	/**
	 * A Jackson ObjectMapper is safe to share between threads for writing once configured, so one
	 * instance serves every call.
	 */
	private static final ObjectMapper objectMapper = new ObjectMapper();
	
	public static void sendError(ServletResponse response,String code, String msg) {
		ErrorResponseModel<Object> model = new ErrorResponseModel<>(false);
		model.setCode(code);
		model.setMessage(msg);
		send(response, model);
	}
	
	public static void sendError(ServletResponse response,String code, String msg,String stackTrace) {
		ErrorResponseModel<Object> model = new ErrorResponseModel<>(false);
		model.setCode(code);
		model.setMessage(msg);
		model.setStackTrace(stackTrace);
		send(response, model);
	}

	public static void sendError(ServletResponse response, Constant errCode, String msg) {
		sendError(response,errCode.getCode(), msg);
	}

	public static void sendError(ServletResponse response, Constant errCode) {
		// The Constant's value serves as the message text.
		sendError(response,errCode.getCode(), errCode.getValue());
	}
	
	public static <T> void send(ServletResponse response,ResponseModel<T> model) {
		// Once the response is committed, its status and headers are already sent, so the model is
		// dropped and only logged.
		if(!response.isCommitted()){
			try {
				 response.setContentType("application/json; charset=utf-8");
				 objectMapper.writeValue(response.getOutputStream(), model);
			} catch (IOException e) {
				// Write failures are logged rather than thrown, so calling filters carry on.
				logger.error("response写入数据异常", e);
			}
		} else {
			logger.error("response is committed，所以不写入ErrorResponseModel");
		}
	}
}
