/*
 * Loads a province/city/area hierarchy from the province.json asset into three parallel lists and
 * shows a three-column picker over them, reporting the chosen names through OnCityPickListener.
 * loadAddressData has to run before showPicker, since the picker reads whatever the lists hold
 * when it is built. Index i of provinces, cityNames and areaNames describes the same province.
 */
package app.login;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.sc.clgg.R;
import com.sc.clgg.bean.JsonBean;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;

public class CityPickerHelper {
    /**
     * cityNames.get(p) holds the city names of province p, and areaNames.get(p).get(c) holds the
     * areas of city c in that province.
     */
    public ArrayList<JsonBean> provinces = new ArrayList<>();
    public ArrayList<ArrayList<String>> cityNames = new ArrayList<>();
    public ArrayList<ArrayList<ArrayList<String>>> areaNames = new ArrayList<>();

    public void showPicker(Activity context, final OnCityPickListener listener) {
        OptionsPickerView optionsPickerView = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                if (listener != null) {
                    // The three positions index the same nested lists given to setPicker, so each
                    // lookup matches the shown choice.
                    listener.onCityPicked(provinces.get(options1).getPickerViewText(),
                            cityNames.get(options1).get(options2),
                            areaNames.get(options1).get(options2).get(options3));
                }
            }
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorOut(ContextCompat.getColor(context, R.color._9c9c9c))
                .setTextColorCenter(ContextCompat.getColor(context, R.color.blue))
                .setContentTextSize(20)
                .build();
        optionsPickerView.setPicker(provinces, cityNames, areaNames);
        optionsPickerView.show();
    }

    public void loadAddressData(Activity context) {
        // If the asset can't be read, the text is empty, parsing fails and an empty list results,
        // leaving the picker with no options.
        String temp = readAssetText(context, "province.json");
        ArrayList<JsonBean> list = parseJsonBeans(temp);
        provinces = list;
        for (int i = 0; i < list.size(); i++) {//遍历省份
            ArrayList<String> cityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）
            for (int c = 0; c < list.get(i).getCityList().size(); c++) {//遍历该省份的所有城市
                String city_name = list.get(i).getCityList().get(c).getName();
                cityList.add(city_name);//添加城市
                ArrayList<String> city_AreaList = new ArrayList<>();//该城市的所有地区列表
                //如果无地区数据，建议添加空字符串，防止数据为空
                if (list.get(i).getCityList().get(c).getArea() == null
                        || list.get(i).getCityList().get(c).getArea().size() == 0) {
                    // A city without areas gets one empty string, so the third column still has an
                    // entry and index 0 stays valid.
                    city_AreaList.add("");
                } else {
                    city_AreaList.addAll(list.get(i).getCityList().get(c).getArea());
                }
                province_AreaList.add(city_AreaList);//添加该省所有地区数据
            }
            /**
             * 添加城市数据
             */
            cityNames.add(cityList);
            /**
             * 添加地区数据
             */
            areaNames.add(province_AreaList);
        }
    }

    /**
     * Each array element is turned back into JSON text and mapped to a JsonBean by Gson. Any
     * failure, such as a non-object element, ends the loop and returns the beans parsed so far.
     */
    public ArrayList<JsonBean> parseJsonBeans(String json) {
        ArrayList<JsonBean> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            Gson gson = new Gson();
            for (int i = 0; i < array.length(); i++) {
                JsonBean entity = gson.fromJson(array.optJSONObject(i).toString(), JsonBean.class);
                list.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Joins the lines without line breaks, which doesn't matter for JSON. On an IOException it
     * returns whatever was read before it.
     */
    public String readAssetText(Context context, String name) {
        StringBuilder sb = new StringBuilder();
        try {
            AssetManager am = context.getAssets();
            BufferedReader br = new BufferedReader(new InputStreamReader(am.open(name)));
            String temp;
            while ((temp = br.readLine()) != null) {
                sb.append(temp);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    public interface OnCityPickListener {
        void onCityPicked(String province, String city, String area);
    }
}
