/*
 * Pulls text out of OFD documents through the ofdrw reader, either as plain strings per page or as
 * positioned PageText records, and can also render a page to an encoded image. The plain-text
 * methods walk every layer of a page and recurse through nested page blocks, appending each text
 * object's codes in order into one buffer. The positioned path numbers characters with a counter
 * that runs across the whole document, so each record's start and end offsets depend on every
 * block read before it. handleOFDParagraph takes those records, groups them by page and by
 * truncated vertical position into rows, and joins each row's text.
 */
package cn.synorix.liankong.sdk.reader.util;

import cn.synorix.liankong.sdk.reader.model.PageText;
import cn.synorix.liankong.sdk.reader.model.TextParagraph;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.ofdrw.converter.ImageMaker;
import org.ofdrw.core.basicStructure.pageObj.layer.CT_Layer;
import org.ofdrw.core.basicStructure.pageObj.layer.PageBlockType;
import org.ofdrw.core.basicStructure.pageObj.layer.block.CT_PageBlock;
import org.ofdrw.core.basicStructure.pageObj.layer.block.TextObject;
import org.ofdrw.core.basicType.ST_Box;
import org.ofdrw.core.basicType.ST_ID;
import org.ofdrw.core.text.CT_CGTransform;
import org.ofdrw.core.text.TextCode;
import org.ofdrw.reader.OFDReader;
import org.ofdrw.reader.PageInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OFDUtils {
    private static final Logger log = LoggerFactory.getLogger(OFDUtils.class);

    /**
     * 获取ofd文本内容   下标从0开始
     */
    public static String getOFDPageTextContent(String path, int pageIndex) throws IOException {
        // Opens the file, builds text for the single page at the given zero-based index, and
        // closes the reader when the try block ends.
        Path src = Paths.get(path);
        try (OFDReader ofdReader = new OFDReader(src)) {
            StringBuffer stringBuffer = new StringBuffer();
            List<PageInfo> pageList = ofdReader.getPageList();

            PageInfo pageInfo = pageList.get(pageIndex);
            if (pageInfo != null) {
                // The buffer is new for this call, so the result holds only this page's text.
                getPageBlockContent(stringBuffer, pageInfo);
                return stringBuffer.toString();
            }
            return null;
        }
    }

    /**
     * 获取ofd每一页的内容
     */
    public static List<String> getOFDPagesTextContent(String path) throws IOException {
        Path src = Paths.get(path);
        // The list is fully collected inside the try block, so every string is built before the
        // reader is closed.
        try (OFDReader ofdReader = new OFDReader(src)) {
            return getOFDPagesTextContent(ofdReader);
        }
    }

    /**
     * 获取ofd每一页的内容
     */
    public static List<String> getOFDTextContent(InputStream inputStream) throws IOException {

        try (OFDReader ofdReader = new OFDReader(inputStream)) {
            return getOFDPagesTextContent(ofdReader);
        }
    }

    /**
     * 获取ofd每一页的内容
     */
    public static List<PageText> getOFDPagesTextContent(InputStream inputStream) throws IOException {

        // Same resource handling as the string variant, but it produces positioned PageText
        // records instead.
        try (OFDReader ofdReader = new OFDReader(inputStream)) {
            return getOFDPageTextContent(ofdReader);
        }
    }

    /**
     * 获取ofd每一页的内容
     */
    public static List<String> getOFDPagesTextContent(OFDReader ofdReader) throws IOException {
        List<PageInfo> pageList = ofdReader.getPageList();

        // One buffer is reused for every page. Each map step fills it, copies it out and clears it
        // with setLength(0), so a page's text does not carry into the next page; this depends on
        // the stream staying sequential.
        StringBuffer stringBuffer = new StringBuffer();

        return pageList.stream().map(pageInfo -> {
            getPageBlockContent(stringBuffer, pageInfo);
            String s = stringBuffer.toString();
            stringBuffer.setLength(0);
            return s;
        }).collect(Collectors.toList());
    }

    /**
     * Renders one page at the given ddm scale and encodes it with ImageIO in the format named by
     * suffix. It returns the bytes as an in-memory stream, or null if encoding throws.
     */
    public static InputStream ofd2Image(OFDReader reader, String suffix, int ddm, int index) {
        ImageMaker imageMaker = new ImageMaker(reader, ddm);
        // Boundary drawing is turned off, so only page content appears in the image.
        imageMaker.config.setDrawBoundary(false);
        BufferedImage bufferedImage = imageMaker.makePage(index);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            ImageIO.write(bufferedImage, suffix, os);
            return new ByteArrayInputStream(os.toByteArray());
        } catch (IOException e) {
            log.error("ofd生成图片错误",e);
        }
        return null;
    }

    public static String getOFDPageTextContent(OFDReader reader, int pageIndex) throws IOException {
        StringBuffer stringBuffer = new StringBuffer();
        List<PageInfo> pageList = reader.getPageList();
        PageInfo pageInfo = pageList.get(pageIndex);
        if (pageInfo != null) {
            getPageBlockContent(stringBuffer, pageInfo);
            return stringBuffer.toString();
        }
        return null;
    }

    /**
     * Visits each layer in the order getAllLayer returns and appends all text found in its blocks,
     * so text from several layers is joined without separators.
     */
    private static void getPageBlockContent(StringBuffer stringBuffer, PageInfo pageInfo) {
        List<CT_Layer> allLayer = pageInfo.getAllLayer();
        for (CT_Layer ct_layer : allLayer) {
            List<PageBlockType> pageBlocks = ct_layer.getPageBlocks();
            pageBlocks.forEach(pageBlock -> {
                extractOFDContent(pageBlock, stringBuffer);
            });
        }
    }

    public static List<PageText> getOFDPageTextContent(OFDReader reader) {
        // Shared across all pages and blocks, so offsets are document-wide, not per page. For
        // example, if page one's objects hold 40 characters, page two's first object starts at 40.
        AtomicInteger count = new AtomicInteger();
        List<PageInfo> pageList = reader.getPageList();
        List<PageText> list = new ArrayList<>(pageList.size());
        pageList.forEach(pageInfo -> {
            ST_ID stId = pageInfo.getId();
            // The PageInfo index is shifted down by one to give a zero-based page index.
            Integer index = pageInfo.getIndex().intValue() - 1;
            Long id = stId.getId();

            List<CT_Layer> allLayer = pageInfo.getAllLayer();
            for (CT_Layer ct_layer : allLayer) {
                List<PageBlockType> pageBlocks = ct_layer.getPageBlocks();
                pageBlocks.forEach(pageBlockType -> {

                    // Blocks that yield no text, or that are filtered out, come back as null and
                    // are dropped.
                    PageText ofdPageTextContent = getOFDPageTextContent(pageBlockType, count, id, index);
                    if (Objects.nonNull(ofdPageTextContent)) {
                        list.add(ofdPageTextContent);
                    }
                });
            }
            log.debug("current page id{},page index: {} count num {}", id, index, count.get());
        });
        return list;
    }

    /**
     * Turns one block into a PageText record and advances the shared counter by its character
     * count. For a container block it descends only into the first child, so text in later
     * children of that container is neither returned nor counted.
     */
    private static PageText getOFDPageTextContent(PageBlockType pageBlock, AtomicInteger count, Long pageId, int pageIndex) {
        PageText pageText = null;
        if (pageBlock instanceof TextObject) {
            TextObject textObject = (TextObject) pageBlock;
            ST_ID id = textObject.getID();
            List<CT_CGTransform> cgTransforms = textObject.getCGTransforms();
            int start = count.get();
            // Character count as declared by the glyph transforms' code counts.
            int sum = cgTransforms.stream().mapToInt(CT_CGTransform::getCodeCount).sum();
            ST_Box boundary = textObject.getBoundary();
            Double topLeftY = boundary.getTopLeftY();
            // Objects whose boundary top-left Y is above 269 are skipped before the counter moves,
            // so they take no offset range.
            if(topLeftY>269){
                return pageText;
            }
            List<TextCode> textCodes = textObject.getTextCodes();
            int contentLength = textCodes.stream().mapToInt(textCode -> textCode.getContent().length()).sum();
            // With no transforms the sum is zero, and the length of the text-code strings is used
            // instead. For example, codes "ab" and "cde" give 5; starting at 40, the record spans
            // 40 to 45 and the counter becomes 45.
            sum = sum == 0 ? contentLength : sum;
            count.set(count.get() + sum);

            pageText = new PageText();
            pageText.setPageId(pageId);
            pageText.setPageIndex(pageIndex);
            pageText.setTextObjectId(id.getId());
            pageText.setPageStart(start);
            pageText.setPageEnd(start + sum);
            pageText.setBoundary(boundary);
            pageText.setContent(textCodes);
        } else if (pageBlock instanceof CT_PageBlock) {
            CT_PageBlock ctPageBlock = (CT_PageBlock) pageBlock;
            List<PageBlockType> pageBlocks = ctPageBlock.getPageBlocks();
            Iterator<PageBlockType> iterator = pageBlocks.iterator();
            // 只取第一个子块
            if (iterator.hasNext()) {
                PageBlockType pageBlockType = iterator.next();
                return getOFDPageTextContent(pageBlockType, count, pageId, pageIndex);
            }
        }
        return pageText;
    }

    /**
     * Recursive: a container contributes the text of all its children in order, unlike the
     * positioned path, which follows only the first child.
     */
    private static void extractOFDContent(PageBlockType pageBlockType, StringBuffer stringBuffer) {

        if (pageBlockType instanceof TextObject) {
            TextObject textObject = (TextObject) pageBlockType;
            List<TextCode> textCodes = textObject.getTextCodes();
            List<String> collect = textCodes.stream().map(TextCode::getContent).collect(Collectors.toList());
            stringBuffer.append(String.join("", collect));
        } else if (pageBlockType instanceof CT_PageBlock) {
            CT_PageBlock ctPageBlock = (CT_PageBlock) pageBlockType;
            List<PageBlockType> pageBlocks = ctPageBlock.getPageBlocks();
            pageBlocks.forEach(x -> {
                extractOFDContent(x, stringBuffer);
            });
        }
    }


    /**
     * Runs the positioned extraction and row assembly on one local file and prints the joined
     * text.
     */
    public static void main(String[] args) throws IOException {
        Path src = Paths.get("D:\\testconvert\\48052af6c769821428e1061d0c649624.ofd");
        OFDReader ofdReader = new OFDReader(src);
        List<PageText> ofdPageTextContent = getOFDPageTextContent(ofdReader);
        String collect = handleOFDParagraph(ofdPageTextContent);
        System.out.println(collect);
    }

    /**
     * Groups records per page, then into rows keyed by the truncated vertical offset. It orders
     * rows top to bottom and appends each row's text, with a newline after rows that end short of
     * the width limit.
     */
    public static String handleOFDParagraph(List<PageText> ofdPageTextContent) {
        ofdPageTextContent = ofdPageTextContent.stream().sorted(Comparator.comparing(PageText::getPageIndex)).collect(Collectors.toList());
        // Prints each record's text object id to standard output as a trace.
        ofdPageTextContent.forEach(x -> System.out.println(x.getTextObjectId()));
        Map<Integer, List<PageText>> collect1 = ofdPageTextContent.parallelStream().collect(Collectors.groupingBy(PageText::getPageIndex));
        List<TextParagraph> textParagraphs = new ArrayList<>();
        Double value = 0.3;

        collect1.forEach((index, val) -> {
            // 按纵向偏移量（向下取整）把文本分到同一行
            Map<Double, List<PageText>> collect = val.parallelStream().collect(Collectors.groupingBy(pageText -> {
                // Every record must have at least one text code, or get(0) throws. For example, a
                // top-left Y of 120.4 plus a first code Y of 3.9 gives 124.3, which ROUND_DOWN
                // truncates to key 124.0, so records at 124.3 and 124.8 share a row.
                double pianyiliang = pageText.getBoundary().getTopLeftY() + pageText.getContent().get(0).getY();
                BigDecimal bigDecimal = new BigDecimal(pianyiliang).setScale(0, BigDecimal.ROUND_DOWN);
                return bigDecimal.doubleValue();
            }));

            Set<Double> doubles = collect.keySet();
            List<Double> collect2 = doubles.stream().sorted().collect(Collectors.toList());
            for (int i = 0; i < collect2.size(); i++) {
                // Prints the sorted row keys of each page; this does not affect the returned text.
                System.out.println("index:" + index + "key" + collect2.get(i));
            }
            //按行的纵向位置排序
            List<Map.Entry<Double, List<PageText>>> list = new ArrayList<>(collect.entrySet());
            list.sort((o1, o2) -> {
                return o1.getKey() - o2.getKey() > 0 ? 1 : -1;
            });


            list.forEach(e -> {
                double Y = e.getKey();
                List<PageText> value2 = e.getValue();
                // Within a row, text is joined in ascending text object id order, not by X
                // position. Joining on the parallel stream keeps list order, so this sort alone
                // decides the row's text.
                value2.sort(Comparator.comparing(PageText::getTextObjectId));
                String content = value2.parallelStream().map(x -> {
                    log.info("id:{},content:{},totalWidth:{}", x.getPageId(), x.getContent().stream().map(TextCode::getContent).collect(Collectors.joining("")), Y);
                    return x.getContent().stream().map(TextCode::getContent).collect(Collectors.joining(""));
                }).collect(Collectors.joining(""));
                // X is the left edge of the lowest-id record. The width adds up every record's
                // boundary width and ignores any gaps between records.
                Double X = value2.get(0).getBoundary().getTopLeftX();
                Double width = value2.stream().map(pageText -> pageText.getBoundary().getWidth()).reduce(0.0, Double::sum);
                double totalWidth = X + width;
                // For example, X 20 with widths 60 and 50 gives 130, so a newline is appended. A
                // row reaching 178 or more runs straight into the next row.
                if (totalWidth < 178) {
                    content += "\n";
                }
                TextParagraph textParagraph = new TextParagraph(index, content, X, Y);
                textParagraphs.add(textParagraph);
                log.debug("当前页码{} X={},Y={},width:{},总行宽:{}。文字内容：{}", index, X, Y, width, totalWidth, content);
            });

        });

        // Rows are joined in the order they were added: page by page in the map's iteration order,
        // top to bottom within each page.
        return textParagraphs.stream().map(TextParagraph::getContent).collect(Collectors.joining(""));
    }

}
