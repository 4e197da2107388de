/*
 * Connects a document reader control to ticket-based document storage. Each entry point looks up a
 * ticket through the store service and reads its ReaderForm, which holds either a file id or an
 * in-memory byte buffer under the key fileInputStream. Subclasses supply the file streams,
 * permission checks and logging. Text extraction and error highlighting share OfdCache, keyed by
 * file id: getOFDContentById and checkError fill the per-file PageText list on a miss, and
 * closeCheck removes it. checkError maps character ranges onto that list, and combine turns them
 * into boxes on pages.
 */
package cn.synorix.liankong.sdk.reader;

import cn.synorix.liankong.sdk.reader.config.SCReaderProperties;
import cn.synorix.liankong.sdk.reader.model.Boundary;
import cn.synorix.liankong.sdk.reader.model.PageText;
import cn.synorix.liankong.sdk.reader.model.PageValidate;
import cn.synorix.liankong.sdk.reader.model.Region;
import cn.synorix.liankong.sdk.reader.model.RegionInfo;
import cn.synorix.liankong.sdk.reader.model.RegionInfoResult;
import cn.synorix.liankong.sdk.reader.model.Ticket;
import cn.synorix.liankong.sdk.reader.model.form.ReaderForm;
import cn.synorix.liankong.sdk.reader.service.OfdCache;
import cn.synorix.liankong.sdk.reader.service.StoreService;
import cn.synorix.liankong.sdk.reader.util.OFDUtils;

import com.yh.scofd.service.FileAccessInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.ofdrw.core.basicType.ST_Array;
import org.ofdrw.core.basicType.ST_Box;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

/**
 * 阅读器事件通知类
 */
public abstract class ReaderControlAdapter implements FileAccessInterface {

    /**
     * Logger For This Class
     */
    private static final Logger log = LoggerFactory.getLogger(ReaderControlAdapter.class);

    /**
     * Supplies the secure code returned by getSecureCode.
     */
    @Autowired
    private SCReaderProperties scReaderProperties;

    /**
     * Resolves every ticket string passed to this class; a null result is treated as an unknown
     * ticket.
     */
    @Autowired
    private StoreService<ReaderForm> storeService;

    /**
     * Matches a path segment such as /Page_12/ and captures the digits, which getPageNumber
     * returns.
     */
    Pattern pattern = Pattern.compile("/Page_(\\d+)/");

    /**
     * Called by openFile with the form's file id and a data map that already holds isTeamWork,
     * model and docType.
     */
    public abstract InputStream getFileStream(String fileId, Map<String, Object> data) throws FileNotFoundException;

    /**
     * 获取阅读器权限
     *
     * @param fileFullName 阅读控件传递的文件全称
     * @param permissionName 权限名称
     * @return boolean
     **/
    public abstract boolean checkReaderPermission(String fileFullName, String permissionName);

    /**
     * 保存日志 .
     *
     * @param username
     * @param item
     * @param description
     * @param parameters
     */
    public abstract void saveLog(String username, String item, String description, Map<String, Object> parameters);

    /**
     * 打开文件
     *
     * @param fileFullName 文档Ticket
     * @param cookie 用于认证上下文
     * @return 文件流
     */
    public InputStream openFile(String fileFullName, String cookie) {
        // The ticket doubles as the file name the reader control passes in.
        log.info("\u6253\u5f00\u6587\u6863(Ticket): {}", fileFullName);
        Ticket<ReaderForm> readerTicket = storeService.findTicket(fileFullName);
        if (readerTicket != null) {
            ReaderForm readerForm = readerTicket.getData();
            Map<String, Object> data = readerForm.getData();
            // With no form data a fresh map is made here, so the flags put below reach
            // getFileStream even then.
            if (data == null) {
                data = new HashMap<>(1);
            }
            data.put("isTeamWork", readerForm.getIsTeamWork());
            data.put("model", readerForm.getModel());
            data.put("docType", readerForm.getType());

            // An uploaded document held in memory wins over the file id; each call wraps a new
            // copy of the bytes, so every caller gets its own stream positioned at the start.
            if (data.containsKey("fileInputStream")) {
                log.info("ticket {},\u5728\u7f13\u5b58\u4e2d\u83b7\u53d6\u6587\u4ef6\u4fe1\u606f", fileFullName);
                // The value under fileInputStream must be a ByteArrayOutputStream, or this cast
                // throws ClassCastException.
                ByteArrayOutputStream baos = (ByteArrayOutputStream) data.get("fileInputStream");
                return new ByteArrayInputStream(baos.toByteArray());
            }
            try {
                return getFileStream(readerForm.getFileId(), data);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * 获取安全码，用户更改阅读器系统标识
     *
     * @return SecureCode
     */
    public String getSecureCode() {
        // Read from configuration on every call, so nothing is cached here.
        return scReaderProperties.getSecureCode();
    }

    /**
     * 读取事件
     *
     * @param filePartName 文件部分名称
     * @param fileFullName 文件名
     * @param cookie 用于认证上下文
     * @return 是否允许打开
     */
    public boolean onReadFile(String filePartName, String fileFullName, String cookie) {
        // Default allows every read; subclasses may override.
        return true;
    }

    /**
     * 保存事件
     *
     * @param filePartName 文件部分名称
     * @param fileFullName 文件名
     * @param cookie 用于认证上下文
     * @return 是否允许保存
     */
    public boolean onSaveFile(String filePartName, String fileFullName, String cookie) {
        // Default allows every save; subclasses may override.
        return true;
    }

    /**
     * 获取允许的页面索引列表
     *
     * @param fileFullName 文档Ticket
     * @param pageIndexList 页面索引列表，如：[0,1,2]表示1到3页
     * @param docIndex 文档索引
     */
    public List<Integer> getPermissionList(String fileFullName, List<Integer> pageIndexList, int docIndex) {
        // An unknown ticket yields an empty list, so no page is allowed; a known ticket with no
        // page rules yields the input list unchanged.
        Ticket<ReaderForm> readerTicket = storeService.findTicket(fileFullName);
        if (readerTicket != null) {
            ReaderForm readerForm = readerTicket.getData();
            Map<String, Object> data = readerForm.getData();
            //如果没有
            if (ObjectUtils.isEmpty(data) || !data.containsKey("permissions")) {
                return pageIndexList;
            }
            Map<String, String> permissionMap = (Map<String, String>) data.get("permissions");
            if (ObjectUtils.isEmpty(permissionMap)) {
                return pageIndexList;
            }
            // readPageType "0" or an empty readPage both mean that no page restriction applies.
            String readPageType = permissionMap.get("readPageType");
            String page = permissionMap.get("readPage");
            if ("0".equals(readPageType) || StringUtils.isEmpty(page)) {
                return pageIndexList;
            }
            // Each index is checked as a string against the readPage rule, and the input order is
            // kept, e.g. [0,1,2] keeps only the indexes the rule accepts.
            PageValidate pageValidate = new PageValidate(fileFullName, page);
            return pageIndexList.stream().filter(i -> pageValidate.validate(String.valueOf(i))).collect(Collectors.toList());
        } else {
            return new ArrayList<>(1);
        }

    }

    /**
     * Returns the digits of the first /Page_n/ segment in the path, e.g.
     * "Doc_0/Pages/Page_3/Content.xml" gives "3", or null when no segment matches.
     */
    private String getPageNumber(String path) {
        Matcher matcher = pattern.matcher(path);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }

    /**
     * 根据文档Ticket获取文档文本内容 (缓存)
     *
     * @throws IOException
     */
    public String getOFDContentByTicket(String ticket) throws IOException {
        log.info("\u62bd\u53d6\u6587\u6863(Ticket): {}", ticket);
        Ticket<ReaderForm> readerTicket = storeService.findTicket(ticket);
        // An unknown ticket throws IllegalArgumentException instead of returning a value.
        Assert.notNull(readerTicket, "ticket\u5931\u6548");
        ReaderForm readerForm = readerTicket.getData();
        String fileId = readerForm.getFileId();
        //判断是否内部文件
        if (org.apache.commons.lang3.StringUtils.isBlank(fileId)) {
            Map<String, Object> data = readerForm.getData();
            if (Objects.nonNull(data) && data.containsKey("fileInputStream")) {
                ByteArrayOutputStream baos = (ByteArrayOutputStream) data.get("fileInputStream");
                return getOFDContentByInputStream(new ByteArrayInputStream(baos.toByteArray()));
            }
            // Returns the literal four-letter text "null", not a null reference, when there is
            // neither a file id nor stored bytes.
            return "null";
        }
        return getOFDContentById(fileId);
    }

    /**
     * 根据文档流获取文档文本内容
     *
     * @param inputStream 当前文档内容
     * @throws IOException
     */
    public String getOFDContentByInputStream(InputStream inputStream) throws IOException {
        // Joins the text pieces with no separator; an empty or null result gives null.
        List<String> ofdTextContent = OFDUtils.getOFDTextContent(inputStream);
        if (ofdTextContent != null && ofdTextContent.size() > 0) {
            StringBuffer stringBuffer = new StringBuffer();
            ofdTextContent.forEach(x -> stringBuffer.append(x));
            return stringBuffer.toString();
        }
        return null;
    }

    /**
     * 根据fileId获取文档文本内容
     *
     * @param fileId 当前文档fileId
     */
    public String getOFDContentById(String fileId) {
        // Empty ids return an empty string before any cache or stream access.
        if (ObjectUtils.isEmpty(fileId)) {
            return "";
        }
        try {
            // A cache hit skips reading the file; a miss reads it through the subclass and stores
            // the per-page text for later calls to checkError.
            List<PageText> val = OfdCache.getPageIndex(fileId);
            if (ObjectUtils.isEmpty(val)) {
                InputStream ofdFileStream = getOfdFileStream(fileId);
                val = OFDUtils.getOFDPagesTextContent(ofdFileStream);
                OfdCache.putPageIndex(fileId, val);
            }
            return OFDUtils.handleOFDParagraph(val);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Supplies the raw document for a file id on a cache miss in getOFDContentById and checkError.
     */
    public abstract InputStream getOfdFileStream(String fileId);

    /**
     * 关闭校对 清理 fileId - PageText 绑定关系
     *
     * @param ticket
     */
    public void closeCheck(String ticket) {
        // Drops the cached page text so the next content or error lookup reads the file again.
        log.info("\u6e05\u7406\u6587\u6863\u7ea0\u9519(Ticket): {}", ticket);
        Ticket<ReaderForm> readerTicket = storeService.findTicket(ticket);
        if (readerTicket != null) {
            ReaderForm readerForm = readerTicket.getData();
            String fileId = readerForm.getFileId();
            OfdCache.remove(fileId);
        }
    }

    /**
     * 根据节点索引获取错误区域
     *
     * @param ticket
     * @param errorInfo 错误index
     * @throws IOException
     */
    public List<Region> checkError(String ticket, String errorInfo) throws IOException {
        //获取文档
        Ticket<ReaderForm> readerTicket = storeService.findTicket(ticket);
        // An unknown ticket throws IllegalArgumentException before errorInfo is examined.
        Assert.notNull(readerTicket, "ticket\u5931\u6548");
        ReaderForm readerForm = readerTicket.getData();
        String fileId = readerForm.getFileId();
        //判断错误信息是否存在,如果不存在返回空集合
        if (ObjectUtils.isEmpty(errorInfo)) {
            return Collections.EMPTY_LIST;
        }
        //获取文档的text
        List<PageText> pageIndex = OfdCache.getPageIndex(fileId);
        if (ObjectUtils.isEmpty(pageIndex)) {
            InputStream ofdFileStream = getOfdFileStream(fileId);
            pageIndex = OFDUtils.getOFDPagesTextContent(ofdFileStream);
            ofdFileStream.close();
            // The list is cached under the file id, so it is shared with getOFDContentById until
            // closeCheck removes it.
            OfdCache.putPageIndex(fileId, pageIndex);
        }
        //拆错误
        String[] errors = errorInfo.split(";");
        List<Region> list = new ArrayList<>();
        for (String error : errors) {
            String[] errorIndexs = error.split(",");
            int leftErrorIndex = Integer.valueOf(errorIndexs[0]);
            int errorIndexLength = Integer.valueOf(errorIndexs[1]);
            // The end is exclusive in the sense of start plus length, e.g. 102,1 gives 103.
            int rightErrorIndex = leftErrorIndex + errorIndexLength;
            // 开始查找错误index
            int size = pageIndex.size();
            List<PageText> errorIndex = new ArrayList<>();
            boolean exist = false;
            // Collects the text items from the one holding the start through the one holding the
            // end; pageStart and pageEnd are compared inclusively.
            for (int i = 0; i < size; i++) {
                PageText tmp = pageIndex.get(i);
                int textStart = tmp.getPageStart();
                int textEnd = tmp.getPageEnd();
                // Checked before the start test, so the item that opens the range is added once,
                // by the start test, and later items are added by this branch.
                if (exist) {
                    errorIndex.add(tmp);
                }
                if (leftErrorIndex >= textStart && leftErrorIndex <= textEnd) {
                    exist = true;
                    errorIndex.add(tmp);
                }
                // If start and end fall in the same item, the loop stops right after adding it.
                if (rightErrorIndex >= textStart && rightErrorIndex <= textEnd) {
                    break;
                }
            }
            //计算错误区域
            List<RegionInfo> combine = combine(errorIndex, leftErrorIndex, rightErrorIndex);
            //将区域信息放入
            List<RegionInfoResult> collect = combine.stream().map(t -> {
                Boundary boundary = t.getBoundary();
                String s = boundary.toString();
                RegionInfoResult r = new RegionInfoResult();
                r.setPageId(t.getPageId());
                r.setPageIndex(t.getPageIndex());
                r.setBoundary(s);
                return r;
            }).collect(Collectors.toList());
            Region region = new Region();
            region.setRegions(collect);
            list.add(region);
        }
        return list;
    }

    /**
     * 通过错误节点信息获取错误区域
     *
     * @param errorIndex The error index. 错误节点信息
     * @param leftErrorIndex The left error index.左侧index
     * @param rightErrorIndex The right error index. 右侧index
     * @return {@link List<RegionInfo>} list.
     */
    private List<RegionInfo> combine(List<PageText> errorIndex, int leftErrorIndex, int rightErrorIndex) {
        // The first item's box starts at the error start, middle items use their whole box, and
        // the last item's width runs from the box's left edge to the error end.
        List<RegionInfo> list = new ArrayList<>();
        int size1 = errorIndex.size();
        for (int i = 0; i < size1; i++) {
            PageText pageText = errorIndex.get(i);
            RegionInfo regionInfo = new RegionInfo();
            // 计算当前节点开始坐标
            regionInfo.setPageIndex(pageText.getPageIndex());
            regionInfo.setPageId(pageText.getPageId());
            // 计算 - 开始节点坐标系
            int x_offset = leftErrorIndex - pageText.getPageStart();
            if (i == 0) {
                ST_Box boundary = pageText.getBoundary();
                List<ST_Array> collect = pageText.getContent().stream().map(t -> t.getDeltaX()).collect(Collectors.toList());
                //左上角坐标
                Boundary boundary1 = new Boundary();
                // A single content entry without deltaX gives no per-character spacing, so the
                // box's own left edge and width are used.
                if (collect.size() == 1 && collect.get(0) == null) {
                    boundary1.setLeft(boundary.getTopLeftX());
                } else {
                    List<String> array = collect.get(0).getArray();
                    Double topLeftX = boundary.getTopLeftX();
                    // Left edge is the box x plus the first x_offset deltas, e.g. x 10, deltas
                    // [3,3,4], pageStart 100, start 102 gives 10+3+3 = 16.
                    for (int j = 0; j < x_offset; j++) {
                        String s = array.get(j);
                        topLeftX = topLeftX + Double.valueOf(s);
                    }
                    boundary1.setLeft(topLeftX);
                }
                boundary1.setTop(boundary.getTopLeftY());
                boundary1.setHeight(boundary.getHeight());
                if (collect.size() == 1 && collect.get(0) == null) {
                    // 没有deltax时使用整个区域宽度
                    boundary1.setWidth(boundary.getWidth());
                } else {
                    // 计算坐标系 - 使用deltax
                    List<String> array = collect.get(0).getArray();
                    //将最后一个元素填充
                    array.add(array.get(array.size() - 1));
                    Double width = 0D;
                    // If the error runs past this item, the sum goes to the end of the padded
                    // list, otherwise it stops before the end offset; with padded deltas
                    // [3,3,4,4], start offset 2 and end 103 < pageEnd, endIndex is 3 and the width
                    // is 4.
                    int endIndex = rightErrorIndex >= pageText.getPageEnd() ?
                            array.size() :
                            rightErrorIndex - pageText.getPageStart();
                    for (int j = x_offset; j < endIndex; j++) {
                        String s = array.get(j);
                        width = width + Double.valueOf(s);
                    }
                    boundary1.setWidth(width);
                }
                regionInfo.setBoundary(boundary1);
                list.add(regionInfo);
            } else if (i < (size1 - 1) && rightErrorIndex >= pageText.getPageEnd()) {
                ST_Box boundary = pageText.getBoundary();
                //左上角坐标
                Boundary boundary1 = new Boundary();
                boundary1.setLeft(boundary.getTopLeftX());
                boundary1.setTop(boundary.getTopLeftY());
                boundary1.setWidth(boundary.getWidth());
                boundary1.setHeight(boundary.getHeight());
                regionInfo.setBoundary(boundary1);
                list.add(regionInfo);
            } else if (rightErrorIndex <= pageText.getPageEnd() && rightErrorIndex >= pageText.getPageStart()) {
                ST_Box boundary = pageText.getBoundary();
                //计算坐标
                Boundary boundary1 = new Boundary();
                boundary1.setLeft(boundary.getTopLeftX());
                boundary1.setTop(boundary.getTopLeftY());
                boundary1.setHeight(boundary.getHeight());
                List<ST_Array> collect = pageText.getContent().stream().map(t -> t.getDeltaX()).collect(Collectors.toList());

                if (collect.size() == 1 && collect.get(0) == null) {
                    boundary1.setWidth(boundary.getWidth());
                } else {
                    Double topLeftX = 0D;
                    // Width sums deltas 0 through lastIndex inclusive, e.g. pageStart 200, end
                    // 201, deltas [2,5] padded to [2,5,5] gives 2+5 = 7.
                    int lastIndex = rightErrorIndex - pageText.getPageStart();
                    List<String> array = collect.get(0).getArray();
                    //填充最后一个元素
                    array.add(array.get(array.size() - 1));
                    for (int j = 0; j <= lastIndex; j++) {
                        String s = array.get(j);
                        topLeftX = topLeftX + Double.valueOf(s);
                    }
                    boundary1.setWidth(topLeftX);
                }
                regionInfo.setBoundary(boundary1);
                list.add(regionInfo);
            }
        }
        return list;
    }


}
