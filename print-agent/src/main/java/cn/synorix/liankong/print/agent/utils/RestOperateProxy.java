/*
 * Wraps a Spring RestTemplate so callers can send an optional string body with extra headers. Each
 * exchange overload builds its request entity through builderHttpEntity, then passes it on,
 * differing only in how URI template variables are given: varargs, a name map, or none.
 */
package cn.synorix.liankong.print.agent.utils;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component("restOperateProxy")
public class RestOperateProxy{

	/**
	 * Spring injects the bean named simpleRestTemplate here, and all three exchange overloads
	 * share it.
	 */
	@Autowired
	@Qualifier("simpleRestTemplate")
	RestTemplate restTemplate;

	public <T> ResponseEntity<T> exchange(String uri, HttpMethod method, Map<String, String> headerParas, String data,
			Class<T> clazz, Object... uriVariables) {
		HttpEntity<Object> requestEntity = builderHttpEntity(headerParas, data);
		return restTemplate.exchange(uri, method, requestEntity, clazz, uriVariables);
	}
	
	
	public <T> ResponseEntity<T> exchange(String uri, HttpMethod method, Map<String, String> headerParas, String data,
			Class<T> clazz, Map<String, String> uriVariables) {
		HttpEntity<Object> requestEntity = builderHttpEntity(headerParas, data);
		return restTemplate.exchange(uri, method, requestEntity, clazz, uriVariables);
	}

	public <T> ResponseEntity<T> exchange(String uri, HttpMethod method, Map<String, String> headerParas, String data,
			Class<T> clazz) {
		HttpEntity<Object> requestEntity = builderHttpEntity(headerParas, data);
		return restTemplate.exchange(uri, method, requestEntity, clazz);
	}

	/**
	 * Builds a JSON request entity with the given extra headers; the body is omitted when data is null.
	 */
	@SuppressWarnings("unchecked")
	public <T> HttpEntity<T> builderHttpEntity(Map<String, String> headerParas, String data) {
		HttpHeaders headers = new HttpHeaders();
		// Content-Type is set to JSON in UTF-8 and Accept to JSON before any caller headers are
		// added.
		headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
		headers.add("Accept", MediaType.APPLICATION_JSON.toString());
		if (null != headerParas) {
			// add appends rather than replaces, so a caller entry for Content-Type or Accept gives
			// that header a second value next to the default.
			for (Map.Entry<String, String> entry : headerParas.entrySet()) {
				headers.add(entry.getKey(), entry.getValue());
			}
		}
		HttpEntity<Object> requestEntity;
		if (null != data) {
			requestEntity = new HttpEntity<Object>(data, headers);
		} else {
			requestEntity = new HttpEntity<Object>(headers);
		}

		// The unchecked cast only relabels the generic type, and the entity still holds a String
		// body or none.
		return (HttpEntity<T>) requestEntity;
	}

}
