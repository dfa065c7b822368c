package com.sysavex.doctor.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One exam question. The list of questions travels between the exam pages as a parcelable list
 * extra, and the checked flags of the answers go with it.
 */
public class Exam implements Parcelable, Serializable {

    /**
     * 1 = single choice, anything else = multiple choice
     */
    public int type;
    public int id;
    public String title;
    public String course_title;
    /**
     * Four options; ExamParser fills them in place.
     */
    public Answer[] answers = new Answer[4];

    public static class Answer implements Serializable {
        public String name;
        /**
         * 1 = chosen, 0 = not chosen
         */
        public int checked;
    }

    public Exam() {
    }

    protected Exam(Parcel in) {
        type = in.readInt();
        id = in.readInt();
        title = in.readString();
        course_title = in.readString();
        answers = new Answer[in.readInt()];
        for (int i = 0; i < answers.length; i++) {
            answers[i] = new Answer();
            answers[i].name = in.readString();
            answers[i].checked = in.readInt();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(course_title);
        dest.writeInt(answers.length);
        for (Answer answer : answers) {
            dest.writeString(answer.name);
            dest.writeInt(answer.checked);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Exam> CREATOR = new Creator<Exam>() {
        @Override
        public Exam createFromParcel(Parcel in) {
            return new Exam(in);
        }

        @Override
        public Exam[] newArray(int size) {
            return new Exam[size];
        }
    };
}
