/*
 * Parses a level progress reply from JSON bytes: link and notice text, level id and name, four
 * score values and an optional list of rewards. All keys are read in one pass in the constructor.
 * Any JSONException, including one from building a RewardItem, is rethrown with a fixed message,
 * so no half-built object is returned.
 */
package com.obvino.protocol.control.dataControl;

import java.util.ArrayList;
import java.util.List;

import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.data.RewardItem;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LevelGuide implements BaseControl {

    private String href;
    private String ggText;
    private int levelId;

    private int score;
    private int oldScore;
    private int upScore;
    private int maxScore;

    private String levelName;
    private String rewardsDetail;
    private List<RewardItem> rewards;

    public LevelGuide(byte[] b) throws JSONException {
        String jsonStr = new String(b);
        try{
            JSONObject jsonObj = new JSONObject(jsonStr);

            href                    = JsonHelper.getString("href", jsonObj);
            ggText                  = JsonHelper.getString("gg", jsonObj);
            levelId                 = JsonHelper.getInt("levelid", jsonObj);

            score                   = JsonHelper.getInt("score", jsonObj);
            oldScore                = JsonHelper.getInt("oldscore", jsonObj);
            upScore                 = JsonHelper.getInt("upscore", jsonObj);
            maxScore                = JsonHelper.getInt("maxscore", jsonObj);

            levelName               = JsonHelper.getString("levelname", jsonObj);
            rewardsDetail           = JsonHelper.getString("rewardsdetail", jsonObj);

            // rewards stays null when the key is absent or JSON null; an empty array yields an
            // empty list.
            if(!jsonObj.isNull("rewards"))
            {
                JSONArray jsonArr   = jsonObj.getJSONArray("rewards");
                rewards = new ArrayList<RewardItem>();
                // Each element must be a JSON object; getJSONObject throws otherwise, which ends
                // construction.
                for(int i = 0; i < jsonArr.length(); i++){
                    JSONObject data = jsonArr.getJSONObject(i);
                    RewardItem item = new RewardItem(data);
                    rewards.add(item);
                }
            }

        }catch(JSONException e){
            throw new JSONException("!!!!!DCLevelGuide解释JSON数据异常!!!!!");
        }finally{
        }
    }



    @Override
    public int getType() {
        return 20035;
    }
}
