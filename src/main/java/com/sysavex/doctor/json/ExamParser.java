/*
 * Converts a JSON array of exam questions into Exam objects, each with up to four answer options
 * stored in its answers array.
 */
package com.sysavex.doctor.json;

import android.text.Html;

import com.sysavex.doctor.model.Exam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamParser extends JsonParser<JSONArray> {

	private List<Exam> datas;

	public ExamParser(String jsonData) {
		super(jsonData);
	}

	@Override
	public void parse(JSONArray jsonArray) throws JSONException {
		datas = new ArrayList<>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject item = (JSONObject) jsonArray.get(i);
			Exam exam = new Exam();
			exam.type = item.optInt("type");
			exam.id = item.optInt("id");
			exam.title = item.optString("title");
			// answer
			JSONArray topic_option = item.optJSONArray("topic_option");
			if (topic_option == null) {// a missing topic_option counts as no options
				topic_option = new JSONArray();
			}
			// Only the first four options are kept. Six options fill indexes 0 to 3, while two
			// options fill slots 0 and 1 and leave the rest as they were.
			int count = 0;
			if (topic_option.length() > 4) {
				count = 4;
			} else {
				count = topic_option.length();
			}
			for (int j = 0; j < count; j++) {
				Exam.Answer answer = new Exam.Answer();
				answer.name = ((JSONObject) topic_option.get(j)).optString("name");
				// fromHtml strips markup and decodes entities. Any literal "&nbsp;" left
				// afterwards is removed.
				answer.name = Html.fromHtml(answer.name).toString();
				answer.name = answer.name.replace("&nbsp;", "");
				// Every option starts unchecked.
				answer.checked = 0;
				exam.answers[j] = answer;
			}
			exam.course_title = item.optString("course_title");
			datas.add(exam);
		}
	}

	public List<Exam> getDatas() {
		return datas;
	}

}
