/*
 * Checks JsonUtil's parsing helpers and its exclusion strategies. isGoodJson accepts only complete
 * JSON arrays, and toJsonArray wraps a plain string into a one-element array. json2Bean gives null
 * on broken input. bean2Json with a SetterExclusionStrategy for a QuestionStem mode leaves out
 * fields of the exam model and of its nested questions and supplements.
 */
package com.ixneren.wreaderkit.wrkutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ixneren.wreaderkit.task.student.QuestionStem;
import com.ixneren.wreaderkit.task.student.LTestModel;

import org.junit.Test;

import java.util.List;

public class JsonUtilTest {

    @Test
    public void onlyWholeArraysAreGoodJson() {
        assertTrue(JsonUtil.isGoodJson("[\"a\", {\"t\": \"b\", \"c\": \"x\"}]"));
        assertFalse(JsonUtil.isGoodJson("B.apple"));
        // A JSON object is rejected even though it is valid JSON.
        assertFalse(JsonUtil.isGoodJson("{\"a\": 1}"));
        assertFalse(JsonUtil.isGoodJson("[1, 2"));
        assertFalse(JsonUtil.isGoodJson(null));
        // Text that is not JSON becomes a one-element array holding that text.
        assertEquals("[\"B.apple\"]", JsonUtil.toJsonArray("B.apple"));
        // Truncated input yields null rather than an exception.
        assertNull(JsonUtil.json2Bean("{\"exam_id\": ", LTestModel.class));
        List<?> list = (List<?>) JsonUtil.json2Collection("[\"语文\",\"数学\"]", new TypeToken<List<String>>() { }.getType());
        assertEquals("数学", list.get(1));
    }

    @Test
    public void skipListsLeaveOutTheirFieldsAtEveryDepth() {
        LTestModel exam = JsonUtil.json2Bean("{\"exam_id\": 7, \"task_id\": 301, \"paper_id\": 9, \"resource_id\": \"1001\","
                + " \"questions\": [{\"question_id\": 11, \"answer\": \"A\", \"correct\": 1}],"
                + " \"supplements\": [{\"supplement_id\": 2, \"answer\": \"x\", \"review_id\": 5,"
                + " \"teacher_judgment\": {\"score\": 3}}]}", LTestModel.class);

        // FIRST_SUBMIT leaves out exam_id and paper_id, each question's correct, and each
        // supplement's review_id and teacher_judgment; task_id and answers stay.
        JsonObject first = JsonParser.parseString(JsonUtil.bean2Json(exam, new JsonUtil.SetterExclusionStrategy(QuestionStem.FIRST_SUBMIT))).getAsJsonObject();
        assertFalse(first.has("exam_id") || first.has("paper_id"));
        assertEquals(301, first.get("task_id").getAsInt());
        JsonObject q = first.getAsJsonArray("questions").get(0).getAsJsonObject();
        assertEquals("A", q.get("answer").getAsString());
        assertFalse(q.has("correct"));
        JsonObject s = first.getAsJsonArray("supplements").get(0).getAsJsonObject();
        assertFalse(s.has("review_id") || s.has("teacher_judgment"));

        // SECOND_SUBMIT keeps exam_id and the supplement's review_id but still drops paper_id.
        JsonObject second = JsonParser.parseString(JsonUtil.bean2Json(exam, new JsonUtil.SetterExclusionStrategy(QuestionStem.SECOND_SUBMIT))).getAsJsonObject();
        assertEquals(7, second.get("exam_id").getAsInt());
        assertEquals(5, second.getAsJsonArray("supplements").get(0).getAsJsonObject().get("review_id").getAsInt());
        assertFalse(second.has("paper_id"));

        // RANDOM_EXAM keeps paper_id and drops resource_id, task_id and exam_id.
        JsonObject random = JsonParser.parseString(JsonUtil.bean2Json(exam, new JsonUtil.SetterExclusionStrategy(QuestionStem.RANDOM_EXAM))).getAsJsonObject();
        assertEquals(9, random.get("paper_id").getAsInt());
        assertFalse(random.has("resource_id") || random.has("task_id") || random.has("exam_id"));
    }
}
