package org.cocos2dx.javascript.zbf;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Alipay's answer: resultStatus={..};memo={..};result={..}. A value may itself hold braces and
 * semicolons, so each one runs up to the brace that precedes the next key or the end.
 */
public class PayResult {
    private static final Pattern FIELD = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult))
            return;
        Matcher matcher = FIELD.matcher(rawResult);
        while (matcher.find()) {
            if (matcher.group(1).equals("resultStatus"))
                resultStatus = matcher.group(2);
            else if (matcher.group(1).equals("result"))
                result = matcher.group(2);
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
