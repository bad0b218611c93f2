/*
 * Builds topics and replies in memory with the user, image and forward helpers. It writes them
 * with the parsers' toJSONObject, turns the JSON into a string and parses that string again; every
 * field must survive the trip. A second test parses a sparse server-style body to show the
 * defaults. A third covers ToReplyParser with and without an existing target.
 */
package com.nd.weibo.buss.nd.parser.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nd.weibo.buss.type.Image;
import com.nd.weibo.buss.type.ImageList;
import com.nd.weibo.buss.type.ReplyInfo;
import com.nd.weibo.buss.type.RootTopic;
import com.nd.weibo.buss.type.ToReply;
import com.nd.weibo.buss.type.TopicInfo;
import com.nd.weibo.buss.type.UserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A topic travels as JSON in intents, broadcasts and the database: what TopicInfoParser writes must
 * read back the same, nested user, images and root topic included.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicInfoParserTest {

    /**
     * Sets every user field the parser writes to a distinct non-default value, so a field dropped
     * on the way shows up as a mismatch.
     */
    private static UserInfo user(long uid, String name) {
        UserInfo u = new UserInfo();
        u.uid = uid;
        u.nickname = name;
        u.avatar = "http://img/" + uid;
        u.gender = 1;
        u.sysAvatarID = 7;
        return u;
    }

    /**
     * Height is half the width, so 400 gives 200, and each image's dimensions can be told apart.
     */
    private static Image image(String id, int w) {
        Image i = new Image();
        i.id = id;
        i.image_thumb = "t/" + id;
        i.image_middle = "m/" + id;
        i.image_original = "o/" + id;
        i.image_width = w;
        i.image_height = w / 2;
        i.image_ext = "jpg";
        return i;
    }

    /**
     * Forward topic 101 of root topic 100; both carry a user and images, and the root has no
     * root_topic of its own, which checks that nesting stops after one level.
     */
    private static TopicInfo forward() {
        TopicInfo root = new TopicInfo();
        root.tid = 100;
        root.content = "原微博 #话题#";
        root.category = TopicInfo.CATEGORY_IMAGE;
        root.post_time = 1700000000L;
        root.user = user(2, "原作者");
        root.image = new ImageList();
        root.image.add(image("img-r", 640));

        TopicInfo ti = new TopicInfo();
        ti.tid = 101;
        ti.root_tid = 100;
        ti.type = TopicInfo.TYPE_FORWARD;
        ti.category = TopicInfo.CATEGORY_IMAGE;
        // Content with markup must come back verbatim; it is compared to this same string.
        ti.content = "转发 <M 2>@原作者</M>";
        ti.article = "长文";
        ti.post_time = 1700000100L;
        ti.praises = 3;
        ti.replys = 4;
        ti.forwards = 5;
        ti.glances = 6;
        // Set as the int 1 but asserted as praised == true, so the parser must turn the int form
        // into the boolean.
        ti.setPraised(1);
        ti.isOnlySina = true;
        // A millisecond value far beyond int range, which checks that localCreateAt keeps all of
        // its digits.
        ti.localCreateAt = 1700000099123L;
        ti.user = user(1, "我");
        ti.image = new ImageList();
        ti.image.add(image("img-1", 800));
        ti.image.add(image("img-2", 400));
        ti.root_topic = new RootTopic();
        ti.root_topic.exists = 1;
        ti.root_topic.topic = root;
        return ti;
    }

    @Test
    public void topicWithUserImagesAndRootTopicReadsBackTheSame() throws Exception {
        TopicInfo ti = forward();
        TopicInfoParser parser = new TopicInfoParser();
        // Through a string, as the intents and the database carry it.
        TopicInfo back = parser.parse(new JSONObject(parser.toJSONObject(ti).toString()));

        assertEquals(101, back.tid);
        assertEquals(100, back.root_tid);
        assertEquals(TopicInfo.TYPE_FORWARD, back.type);
        assertEquals(TopicInfo.CATEGORY_IMAGE, back.category);
        assertEquals(ti.content, back.content);
        assertEquals("长文", back.article);
        assertEquals(1700000100L, back.post_time);
        assertEquals(3, back.praises);
        assertEquals(4, back.replys);
        assertEquals(5, back.forwards);
        assertEquals(6, back.glances);
        assertTrue(back.praised);
        assertTrue(back.isOnlySina);
        assertEquals(1700000099123L, back.localCreateAt);

        assertEquals(1, back.user.uid);
        assertEquals("我", back.user.nickname);
        assertEquals("http://img/1", back.user.avatar);
        assertEquals(1, back.user.gender);
        assertEquals(7, back.user.sysAvatarID);

        // Image order is kept: the second image written is the second image read, with 400 wide
        // giving 200 high.
        assertEquals(2, back.image.size());
        assertEquals("img-2", back.image.get(1).id);
        assertEquals("o/img-2", back.image.get(1).image_original);
        assertEquals(400, back.image.get(1).image_width);
        assertEquals(200, back.image.get(1).image_height);

        assertNotNull(back.root_topic);
        assertEquals(1, back.root_topic.exists);
        TopicInfo root = back.root_topic.topic;
        assertEquals(100, root.tid);
        assertEquals("原微博 #话题#", root.content);
        assertEquals("原作者", root.user.nickname);
        assertEquals("m/img-r", root.image.get(0).image_middle);
        // The root had no root_topic, and none appears after reading it back.
        assertNull(root.root_topic);
    }

    @Test
    public void serverTopicWithoutRootOrUserGivesEmptyUserAndNoRoot() throws Exception {
        // The body has no user and no image list; praised is 0 and root_topic has exists 0 with no
        // topic.
        TopicInfo ti = new TopicInfoParser().parse(new JSONObject(
                "{\"tid\":5,\"content\":\"hi\",\"praised\":0,\"root_topic\":{\"exists\":0}}"));
        assertEquals(5, ti.tid);
        assertEquals(false, ti.praised);
        // A missing user becomes an empty UserInfo with uid 0 rather than null, while a missing
        // image list stays null.
        assertNotNull(ti.user);
        assertEquals(0, ti.user.uid);
        assertNull(ti.image);
        assertEquals(0, ti.root_topic.exists);
        // exists 0 without a topic gives a RootTopic whose topic is null.
        assertNull(ti.root_topic.topic);
    }

    @Test
    public void replyToAnExistingReplyKeepsItAndALostOneDropsIt() throws Exception {
        ReplyInfo target = new ReplyInfo();
        target.rid = 8;
        target.content = "被回复";
        target.user = user(3, "他");
        ToReply tr = new ToReply();
        tr.exists = 1;
        tr.reply = target;

        ToReplyParser parser = new ToReplyParser();
        ToReply back = parser.parse(new JSONObject(parser.toJSONObject(tr).toString()));
        assertEquals(1, back.exists);
        assertEquals(8, back.reply.rid);
        assertEquals("他", back.reply.user.nickname);

        // With exists 0 the target is not read back, even though tr.reply still holds it when
        // written.
        tr.exists = 0;
        back = parser.parse(new JSONObject(parser.toJSONObject(tr).toString()));
        assertEquals(0, back.exists);
        assertNull(back.reply);
    }
}
