package cn.synorix.liankong.web.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ResponseBuilderTest {

    @Test
    void aPageOfResultsBecomesAPageResponse() {
        Page<String> page = new Page<>(2, 2, 5);
        page.setRecords(Arrays.asList("c", "d"));

        Response response = ResponseBuilder.page(page).build();

        assertTrue(response instanceof PageResponse);
        PageResponse pageResponse = (PageResponse) response;
        assertEquals(ResponseBuilder.VALUE_OK, pageResponse.getCode());
        assertEquals(Arrays.asList("c", "d"), pageResponse.getData());
        assertEquals(5, pageResponse.getTotal());
        assertEquals(3, pageResponse.getPages());
        assertEquals(2, pageResponse.getSize());
        assertEquals(2, pageResponse.getCurrent());
    }
}
