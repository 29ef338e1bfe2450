/*
 * Runs the goods-list, goods-detail, favourites, topic and notice models against the test server
 * and checks what each fills in from its reply. Each test builds its model and makes calls through
 * reply(). It then reads the model state and, where it matters, the raw reply or the server's
 * Store.
 */
package com.cyveto.yjs.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyveto.yjs.ShopTestBase;
import com.cyveto.yjs.protocol.ATTRIBUTE_VALUE;
import com.cyveto.yjs.protocol.FILTER;
import com.cyveto.yjs.protocol.SIMPLEGOODS;
import com.cyveto.yjs.server.Store;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** The catalogue and content models against the stand-in server, as the screens call them. */
public class CatalogueModelsTest extends ShopTestBase {

    /**
     * Collects goods ids in list order, so tests can compare order or, through a set, count
     * distinct goods.
     */
    private static List<Integer> ids(List<SIMPLEGOODS> l) {
        List<Integer> ids = new ArrayList<Integer>();
        for (SIMPLEGOODS g : l) {
            ids.add(g.goods_id);
        }
        return ids;
    }

    @Test
    public void aSecondPageFollowsAndAShortPageEndsTheList() {
        GoodsListModel m = new GoodsListModel(app);
        // With pages of 3, the five goods matching an empty filter fill the first page and leave
        // two for a short second page. The server marks that second page with more 0.
        m.PAGE_COUNT = 3;
        FILTER f = new FILTER();
        JSONObject first = reply(m, ProtocolConst.SEARCH, () -> m.fetchPreSearch(null, f, false));
        assertEquals(3, m.simplegoodsList.size());
        assertEquals(1, first.optJSONObject("paginated").optInt("more"));
        JSONObject second = reply(m, ProtocolConst.SEARCH, () -> m.fetchPreSearchMore(f));
        // Counting distinct ids shows the second page was added to the first without repeats: 3
        // plus 2 gives 5. A repeated item or a replaced list would give fewer.
        assertEquals(5, new HashSet<Integer>(ids(m.simplegoodsList)).size());
        assertEquals(0, second.optJSONObject("paginated").optInt("more"));
    }

    @Test
    public void goodsAreFilteredAndSortedAsAsked() {
        GoodsListModel m = new GoodsListModel(app);
        FILTER f = new FILTER();
        f.keywords = "羊";
        f.category_id = "2";
        reply(m, ProtocolConst.SEARCH, () -> m.fetchPreSearch(null, f, false));
        // Keyword and category together narrow the list to goods 5 alone.
        assertEquals(List.of(5), ids(m.simplegoodsList));
        FILTER men = new FILTER();
        men.category_id = "1";
        men.sort_by = GoodsListModel.PRICE_DESC;
        reply(m, ProtocolConst.SEARCH, () -> m.fetchPreSearch(null, men, false));
        // PRICE_DESC on category 1 orders its goods dearest first: 3, then 1, then 2.
        assertEquals(List.of(3, 1, 2), ids(m.simplegoodsList));
    }

    @Test
    public void aGoodsDetailPricesTheChosenAttribute() {
        GoodDetailModel m = new GoodDetailModel(app);
        reply(m, ProtocolConst.GOODSDETAIL, () -> m.fetchGoodDetail(1));
        assertEquals("免烫商务衬衫", m.goodDetail.goods_name);
        assertEquals("￥199.00", m.goodDetail.show_price_format);
        // The third value of the first specification is L. Updating the detail with its id raises
        // the shown price from 199.00 to 209.00.
        ATTRIBUTE_VALUE large = m.goodDetail.specification.get(0).attr_values.get(2);
        assertEquals("L", large.name);
        reply(m, ProtocolConst.GOODSDETAIL_UPDATE, () -> m.updateGoodDetail(1, String.valueOf(large.id)));
        assertEquals("￥209.00", m.goodDetail.show_price_format);
    }

    @Test
    public void aFavouriteIsAddedAndRemoved() {
        login("13800000001");
        Store.User u = server.store.usersByMobile.get("13800000001");
        GoodDetailModel detail = new GoodDetailModel(app);
        reply(detail, ProtocolConst.COLLECTION_CREATE, () -> detail.collectCreate(4));
        CollectListModel list = new CollectListModel(app);
        reply(list, ProtocolConst.COLLECT_LIST, () -> list.getCollectList(false));
        assertEquals(4, list.collectList.get(0).goods_id);
        reply(list, ProtocolConst.COLLECT_DELETE, () -> list.collectDelete(String.valueOf(list.collectList.get(0).rec_id)));
        assertTrue(u.collects.isEmpty());
    }

    @Test
    public void aTopicsPurchaseCodeIsAcceptedOrRefused() {
        login("13800000002");
        TopicModel m = new TopicModel(app);
        // The topic call's first argument names the action, and reply() waits on that same name:
        // init reads the topic, check tests a code.
        JSONObject init = reply(m, "init", () -> m.requestCheckCode("init", "2", null));
        assertEquals("会员专享", init.optJSONObject("data").optString("title"));
        JSONObject wrong = reply(m, "check", () -> m.requestCheckCode("check", "2", "1234"));
        assertEquals("购买码错误", wrong.optJSONObject("status").optString("error_desc"));
        JSONObject right = reply(m, "check", () -> m.requestCheckCode("check", "2", "8888"));
        assertEquals(1, right.optJSONObject("status").optInt("succeed"));
        // An accepted code opens topic 2 for the user in the store.
        assertTrue(server.store.usersByMobile.get("13800000002").topicsOpen.contains(2));
    }

    @Test
    public void aNoticePollReturnsOnlyNewerNotices() {
        NoticeModel m = new NoticeModel(app);
        reply(m, ProtocolConst.NOTICE, () -> m.fetchNotice(0));
        assertEquals(3, m.noticeList.size());
        // fetchNotice takes the last seen id: 0 returns all three notices, 2 returns only the one
        // with id 3. The list is replaced rather than added to.
        reply(m, ProtocolConst.NOTICE, () -> m.fetchNotice(2));
        assertEquals(1, m.noticeList.size());
        assertEquals(3, m.noticeList.get(0).id);
    }
}
