/*
 * A match rate for one question message, together with its list of answers.
 */
package asian.naughtydate.cecommon.data;

import java.util.List;

public class MatchResult {

    public long QuestionMessageId;
    public int MatchRate;
    public List<QuestionAnswer> Answers;
}
