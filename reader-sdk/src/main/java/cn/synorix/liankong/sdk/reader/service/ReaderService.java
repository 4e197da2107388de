/*
 * Builds reader URLs for documents, images, audio and video, each tied to a stored ticket.
 * createReaderUrl and createTempReaderUrl turn an expiry string into an absolute time with
 * getExpireTime and save the form through StoreService. They then pick pdf.html, image.html,
 * video.html or index.html from the type and return that URL with the ticket id. findPermission
 * later looks the ticket up again, which also pushes its expiry forward, and returns the
 * "permissions" map stored in the form's data.
 */
package cn.synorix.liankong.sdk.reader.service;

import cn.synorix.liankong.sdk.reader.config.SCReaderProperties;
import cn.synorix.liankong.sdk.reader.model.Ticket;
import cn.synorix.liankong.sdk.reader.model.form.CreateTempReadUrlForm;
import cn.synorix.liankong.sdk.reader.model.form.ReaderForm;

import com.google.common.collect.Maps;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import org.apache.commons.lang3.time.DateUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

@Service
public class ReaderService {

    /**
     * Empty when the property is unset; it sits between the configured host and the reader's own
     * context path.
     */
    @Value("${server.servlet.context-path:}")
    private String contextPath;

    @Autowired
    private StoreService<ReaderForm> storeService;

    @Autowired
    private SCReaderProperties scReaderProperties;

    /**
     * Types are matched case-sensitively against these lists, so "PNG" falls through to
     * index.html.
     */
    private final List<String> imagesSuffix = Arrays.asList("png", "jpg", "jpeg");
    private final List<String> songsSuffix = Collections.singletonList("mp3");
    private final List<String> videoSuffix = Collections.singletonList("mp4");


    public boolean check(ReaderForm form) {
        boolean checkResult = true;

        if (scReaderProperties.getScfcp().getEnable()) {

        }

        return checkResult;
    }


    public Map<String, String> createReaderUrl(ReaderForm form) {
        long expireTime = this.getExpireTime(form.getExpires());
        // The ticket is saved before any URL is built, so it exists even if a later step throws.
        Ticket<ReaderForm> readerTicket = storeService.createAndSaveTicket(form, expireTime);

        Map<String, String> readMap = new HashMap<>();

        String type = form.getType();
        // With host H, servlet context "/app" and reader path "/reader" this gives "H/app/reader";
        // without a host the URL starts at the server root.
        String path = StringUtils.isEmpty(scReaderProperties.getHost()) ? contextPath + scReaderProperties.getContextPath() : scReaderProperties.getHost() + contextPath + scReaderProperties.getContextPath();

        // This Boolean is unboxed by the conditions below, so a null value throws
        // NullPointerException; getModel is unboxed the same way at model == 1.
        Boolean isTeamWork = form.getIsTeamWork();

        /**
         *
         *      文档类型 ： pdf
         *      图片类型 ： "png", "jpg", "jpeg"
         *      音频类型 ： "mp3"
         *      视频类型 ： "mp4"
         */
        if (ObjectUtils.nullSafeEquals(type, "pdf")) {
            readMap.put("url", String.format("%s/pdf.html?ticket=%s", path, readerTicket.getId()));
        } else {
            // Of the URLs set in this block, only the teamwork one reaches the caller; the checks
            // after the ticket is added replace the others.
            readMap.put("url", String.format("%s/index.html?ticket=%s&model=%s", path, readerTicket.getId(), "readOnly"));
            if (isTeamWork) {
                Integer model = form.getModel();
                if (model == 1) {
                    readMap.put("url", String.format("%s/index.html?ticket=%s&model=%s", path, readerTicket.getId(), "teamwork"));
                }
            }

        }

        readMap.put("ticket", readerTicket.getId());


        if (ObjectUtils.nullSafeEquals(type, "pdf")) {
            readMap.put("url", String.format("%s/pdf.html?ticket=%s", path, readerTicket.getId()));
            return readMap;
        }

        if (imagesSuffix.contains(type)) {
            // For sign "abc" and type "png" this yields
            // ".../image.html?ticket=<id>&path=/reader/abc.png", with no URL encoding of sign.
            readMap.put("url", String.format("%s/image.html?ticket=%s", path, readerTicket.getId()) + "&path=/reader/" + form.getSign() + "." + type);
            return readMap;
        }

        if (songsSuffix.contains(type) || videoSuffix.contains(type)) {
            readMap.put("url", String.format("%s/video.html?ticket=%s", path, readerTicket.getId()) + "&path=/reader/" + form.getSign() + "." + type);
            return readMap;
        }

        // 协同模式的地址已在上面给出
        if (isTeamWork && form.getModel() == 1) {
            return readMap;
        }

        readMap.put("url", String.format("%s/index.html?ticket=%s", path, readerTicket.getId()));

        return readMap;
    }


    /**
     * A hyphen, space or colon anywhere marks the value as an absolute date-time.
     */
    private final Pattern dateTimePattern = Pattern.compile("[- :]");
    /**
     * find() accepts a digit followed by a unit anywhere in the string, but the code below takes
     * the last character as the unit and the rest must parse as a long.
     */
    private final Pattern delayPattern = Pattern.compile("\\d[smhd]");

    // Accepts an absolute time or a delay such as 30s, 5m, 2h, 1d; defaults to five minutes from now.
    private long getExpireTime(String expireTime) {
        // Five minutes in milliseconds; this default is returned when the input is empty, fails to
        // parse or matches neither pattern.
        int defaultTimeout = 300 * 1000;

        long newExpireTime = System.currentTimeMillis() + defaultTimeout;

        if (StringUtils.isEmpty(expireTime)) {
            return newExpireTime;
        }

        // The date test runs first, so "-5m" contains '-', is tried as a date, fails to parse and
        // keeps the default.
        if (dateTimePattern.matcher(expireTime).find()) {
            try {
                // The whole string must fit the pattern; a past time is returned as is, and
                // StoreService then does not keep the ticket.
                Date time = DateUtils.parseDate(expireTime, "yyyy-MM-dd HH:mm:ss");
                newExpireTime = time.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (delayPattern.matcher(expireTime).find()) {

            try {
                int lastIndex = expireTime.length() - 1;
                // For "90m", lastIndex is 2, time is 90 and the unit is 'm', giving now plus
                // 5,400,000 ms; "1.5h" throws here and the default stands.
                long time = Long.parseLong(expireTime.substring(0, lastIndex));
                char timeUnit = expireTime.charAt(lastIndex);

                switch (timeUnit) {
                    case 's':
                        newExpireTime = System.currentTimeMillis() + time * 1000;
                        break;
                    case 'm':
                        newExpireTime = System.currentTimeMillis() + time * 60 * 1000;
                        break;
                    case 'h':
                        newExpireTime = System.currentTimeMillis() + time * 60 * 60 * 1000;
                        break;
                    case 'd':
                        newExpireTime = System.currentTimeMillis() + time * 24 * 60 * 60 * 1000;
                        break;
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        return newExpireTime;
    }

    /**
     * @param ticket 点击地址栏的阅读地址，请求到阅读插件页面，从票据存储中获取已占存的额外参数
     * @param ip     连接器 IP
     */
    public Map<String, String> findPermission(String ticket, String ip) {
        // Returns this empty map when the ticket is unknown or expired, when the form data is
        // empty, or when "permissions" is missing or empty.
        Map<String, String> resp = new HashMap<>();
        // findTicket also renews the ticket's expiry, so each permission lookup keeps the reading
        // session alive.
        Ticket<ReaderForm> readerTicket = storeService.findTicket(ticket);
        if (readerTicket != null) {
            ReaderForm readerForm = readerTicket.getData();
            Map<String, Object> data = readerForm.getData();
            String clientIp = readerForm.getClientIp();

            // The IP comparison only prints; the returned permissions do not depend on it.
            if (ObjectUtils.nullSafeEquals(ip, clientIp)) {
                // Ip 相同
                System.out.println("ip相同ClientIp" + clientIp + ",readerIp" + ip);
            } else {
                System.out.println("ip不相同ClientIp" + clientIp + ",readerIp" + ip);
            }

            if (!CollectionUtils.isEmpty(data) && data.containsKey("permissions")) {
                // This is an unchecked cast; a stored value that is not a Map throws
                // ClassCastException here.
                Map<String, String> permissionMap = (Map<String, String>) data.get("permissions");
                if (!CollectionUtils.isEmpty(permissionMap)) {
                    return permissionMap;
                }
            }
        }
        return resp;
    }

    public Map<String, String> createTempReaderUrl(CreateTempReadUrlForm tempReadUrlForm) {
        // Wraps a bare URL in a new ReaderForm. The caller's data is copied first, then "url" and
        // "temp" are added, so those two keys override same-named entries.
        long expireTime = this.getExpireTime(tempReadUrlForm.getExpireTime());
        ReaderForm readerForm = new ReaderForm();
        // Guava returns a ConcurrentHashMap here, so a null url or a null value in data throws
        // NullPointerException.
        Map<String, Object> extParams = Maps.newConcurrentMap();
        Map<String, Object> data = tempReadUrlForm.getData();
        if (Objects.nonNull(data)) {
            extParams.putAll(data);
        }
        String ext = tempReadUrlForm.getExt();

        String url = tempReadUrlForm.getUrl();
        extParams.put("url", url);
        extParams.put("temp", true);
        String fileName = tempReadUrlForm.getFileName();
        readerForm.setData(extParams);
        readerForm.setFileId(tempReadUrlForm.getFileId());
        readerForm.setType(ext);
        Ticket<ReaderForm> readerTicket = storeService.createAndSaveTicket(readerForm, expireTime);
        Map<String, String> readMap = new HashMap<>();
        String path = StringUtils.isEmpty(scReaderProperties.getHost()) ? contextPath + scReaderProperties.getContextPath() : scReaderProperties.getHost() + contextPath + scReaderProperties.getContextPath();
        if (ObjectUtils.nullSafeEquals(ext, "pdf")) {
            readMap.put("url", String.format("%s/pdf.html?ticket=%s", path, readerTicket.getId()));
            return readMap;
        }

        if (ObjectUtils.nullSafeEquals(ext, "pdf")) {
            readMap.put("url", String.format("%s/pdf.html?ticket=%s", path, readerTicket.getId()));
            return readMap;
        }

        if (imagesSuffix.contains(ext)) {
            // Same page choice as createReaderUrl, without teamwork, using fileName instead of
            // sign in the media path.
            readMap.put("url", String.format("%s/image.html?ticket=%s", path, readerTicket.getId()) + "&path=/reader/" + fileName + "." + ext);
            return readMap;
        }

        if (songsSuffix.contains(ext) || videoSuffix.contains(ext)) {
            readMap.put("url", String.format("%s/video.html?ticket=%s", path, readerTicket.getId()) + "&path=/reader/" + fileName + "." + ext);
            return readMap;
        }

        readMap.put("url", String.format("%s/index.html?ticket=%s", path, readerTicket.getId()));

        return readMap;
    }
}
