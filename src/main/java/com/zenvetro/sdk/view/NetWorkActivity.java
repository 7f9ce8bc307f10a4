/*
 * Shows whether the network is available and summarizes three sets of probe results, labelled GO,
 * BR and US, which are held in static lists on Constant. For each set, setNetworkActivity adds up
 * the success values of the 60, 300 and 600 lists and shows each as "total/size". It also sorts
 * the 600 list's latency values into buckets by the given thresholds and shows each bucket as a
 * percentage. The US set uses wider thresholds (100, 200, 300 ms) than GO and BR (50, 100, 200).
 */
package com.zenvetro.sdk.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zenvetro.sdk.R;
import com.zenvetro.sdk.constant.Constant;
import com.zenvetro.sdk.net.NetworkCheck;
import com.zenvetro.sdk.utils.NetCheckUtils;

import java.text.DecimalFormat;
import java.util.List;

public class NetWorkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_work);
        TextView tv_network_status = (TextView) findViewById(R.id.tv_network_status);

        if(NetCheckUtils.isNetworkAvailable(this)){
            tv_network_status.setText("isNetworkAvailable: Availabel");
        } else {
            tv_network_status.setText("isNetworkAvailable: Unavailabel");
        }

        setNetworkActivity(
                (TextView) findViewById(R.id.tv_go60),
                (TextView) findViewById(R.id.tv_go300),
                (TextView) findViewById(R.id.tv_go600),
                (TextView) findViewById(R.id.tv_goyc),
                Constant.GO_60_LIST,
                Constant.GO_300_LIST,
                Constant.GO_600_LIST,
                "GO",
                new Integer[]{50,100,200}
                );
        setNetworkActivity(
                (TextView) findViewById(R.id.tv_br60),
                (TextView) findViewById(R.id.tv_br300),
                (TextView) findViewById(R.id.tv_br600),
                (TextView) findViewById(R.id.tv_bryc),
                Constant.BR_60_LIST,
                Constant.BR_300_LIST,
                Constant.BR_600_LIST,
                "BR",
                new Integer[]{50,100,200}
        );
        setNetworkActivity(
                (TextView) findViewById(R.id.tv_us60),
                (TextView) findViewById(R.id.tv_us300),
                (TextView) findViewById(R.id.tv_us600),
                (TextView) findViewById(R.id.tv_usyc),
                Constant.US_60_LIST,
                Constant.US_300_LIST,
                Constant.US_600_LIST,
                "US",
                new Integer[]{100,200,300}
        );

    }

    private void networkType(){
        NetCheckUtils.getAPNType(this);
    }

    /**
     * Each getSuc value is added as it is, and the line shows that sum over the number of entries.
     * For example, 7 successes in 10 entries gives "GO 60 : 7/10". An empty list shows "0/0".
     */
    private void setNetworkActivity(TextView tv_60, TextView tv_300, TextView tv_600, TextView tv_yc, List<NetworkCheck> range60, List<NetworkCheck> range300, List<NetworkCheck> range600, String title, Integer[] thresholds){

        int total1 = 0;
        for(int i = 0; i < range60.size(); i++){
            total1 += range60.get(i).getSuc();
        }
        tv_60.setText(title + " 60 : "+total1+"/"+range60.size());
        int total2 = 0;
        for(int i = 0; i < range300.size(); i++){
            total2 += range300.get(i).getSuc();
        }
        tv_300.setText(title + " 300 : "+total2+"/"+range300.size());

        int total3 = 0;
        int levelone = 0;
        int leveltwo = 0;
        int levelthree = 0;
        int levelfore = 0;
        int timeout = 0;
        for(int i = 0; i < range600.size(); i++){
            total3 += range600.get(i).getSuc();
            long yc = range600.get(i).getYc();
            // A negative yc counts as a timeout. Otherwise the first threshold the value does not
            // exceed picks its bucket: with {50,100,200}, 50 goes to the first bucket, 75 to the
            // second, and 250 to the one above all thresholds.
            if(yc < 0){
                timeout += 1;
            } else if(yc <= thresholds[0]){
                levelone += 1;
            } else if(yc <= thresholds[1]){
                leveltwo += 1;
            }else if(yc <= thresholds[2]){
                levelthree += 1;
            } else {
                levelfore += 1;
            }
        }
        tv_600.setText(title + " 600 : "+total3+"/"+range600.size());

        // Each bucket is its count divided by the 600 list's size, times 100, shown with two
        // decimals; 3 timeouts among 12 entries gives "25.00%". The last line starts with ">"
        // because it counts values above thresholds[2]. If the list is empty, the double division
        // yields NaN rather than throwing.
        DecimalFormat df = new DecimalFormat("0.00");
        tv_yc.setText("timeout: " + df.format(Double.valueOf(timeout)/range600.size()*100)+"%\n"
                + thresholds[0] + "ms: " + df.format(Double.valueOf(levelone)/range600.size()*100)+"%\n"
                + thresholds[1] + "ms: " + df.format(Double.valueOf(leveltwo)/range600.size()*100)+"%\n"
                + thresholds[2] + "ms: " + df.format(Double.valueOf(levelthree)/range600.size()*100)+"%\n>"
                + thresholds[2] + "ms: " + df.format(Double.valueOf(levelfore)/range600.size()*100)+"%");
    }

}
