/*
 * Runs a timed noise measurement. It records from the microphone, reads the amplitude every 200
 * ms, and turns each reading into decibels for a dial needle, a number and a level description.
 * After 51 ticks it stops and stores a trimmed average with the time and a place name. A Handler
 * message with what 4097 drives the loop: startTest starts recording and queues the first tick,
 * and stopTest removes pending ticks, which ends the loop. Meanwhile startLocation asks the
 * location service for updates and turns each fix into an address through a reverse-geocoding web
 * request, and saving reads that address.
 */
package com.jpeng.demo;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jpeng.jptabbar.JPTabBar;

import coocent.app.tools.soundmeter.noisedeteterpro.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class MeterFragment extends Fragment implements TextWatcher, View.OnClickListener{

    private SoundRecorder recorder;
    private MainActivity activity;
    private JPTabBar tabBar;
    private RotateAnimation needleAnimation;
    private Button startButton;
    private TextView titleText;
    private ImageView needleView;
    private ImageView historyIcon;
    private TextView volumeText;
    private TextView levelInfoText;
    private TextView locationText;
    private ArrayList<String> samples;
    private ArrayList<String> trimmedSamples;
    private SoundInfoDao recordStore;
    /**
     * Set by newInstance and read by the tick handler to reach the activity when a test ends. It
     * holds only the most recently created fragment.
     */
    static MeterFragment instance;
    /**
     * Created in onCreateView, so it exists before the first tick can finish a run.
     */
    private static Random random;
    LocationListener locationListener;
    private LocationManager locationManager;
    private HttpClient requester;
    private String requestUrl;
    private String address;
    private int tickCount;

    float currentLevel = 10000;
    /**
     * The angle the needle was last turned to. The next animation starts here, so the needle moves
     * on from its previous position instead of jumping.
     */
    float currentAngle = 0f;
    Bitmap needleBitmap;
    /**
     * Each handled message counts as a tick. It reads one amplitude, updates the display, stores
     * the decibel value as text in samples and queues the next tick 200 ms later.
     */
    private Handler tickHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            tickCount++;
            // A reading is taken only when no other tick is already queued. This keeps a second
            // chain of ticks from doubling the sampling rate, because each handled tick queues one
            // successor.
            if(!hasMessages(4097)){
                currentLevel = recorder.getAmplitude();
                // An amplitude of zero would give a logarithm of minus infinity, so such readings
                // are dropped, along with readings of a million or more.
                if(currentLevel > 0 && currentLevel < 1000000){
                    // Converts amplitude to decibels relative to an amplitude of 1. For example,
                    // 1000 gives 20 × 3 = 60 dB and 100000 gives 100 dB.
                    float db = (float) Math.log10(currentLevel)*20;
                    updateLevel(db);
                    NeedleSmoother.update(db);
                    // Maps decibels to needle degrees at 9/7 degree per dB, so 70 dB turns the
                    // needle to 90 degrees.
                    rotateNeedle(db*9/7);
                    samples.add(String.valueOf(db));
                }
                tickHandler.sendEmptyMessageDelayed(4097,200);
                // tickCount rises on every handled message from zero. The 51st tick, about 51 ×
                // 200 ms = 10.2 s after the start, ends the run and saves it.
                if(tickCount == 51){
                    stopTest();
                    saveRecord();
                    volumeText.setTextColor(Color.rgb(255, 255, 240));
                    // nextInt(4) returns 0 to 3, so about one finished test in four calls the
                    // activity's onTestFinished.
                    if(random.nextInt(4) == 1){
                        instance.activity.onTestFinished();
                    }
                }
            }
        }
    };

    public static  MeterFragment newInstance(MainActivity activity){
        instance = new MeterFragment();
        instance.activity = activity;
        return instance;
    }

    private void scheduleTick(){
        // Starts the tick loop. The first reading comes 200 ms after the recorder starts.
        tickHandler.sendEmptyMessageDelayed(4097,200);
    }

    private void bindViews(View view) {
        //初始化
        tabBar = ((MainActivity)getActivity()).getTabBar();
        titleText = (TextView) view.findViewById(R.id.te_Title);
        titleText.setText(R.string.tab1);
        needleView = (ImageView) view.findViewById(R.id.zhizhen);
        startButton = (Button) view.findViewById(R.id.startTest);
        startButton.setText(R.string.beginesting);
        volumeText = (TextView) view.findViewById(R.id.now_volume);
        historyIcon = (ImageView) view.findViewById(R.id.history);
        levelInfoText = (TextView) view.findViewById(R.id.fenbei_is_fitFor_What);
        locationText = (TextView) view.findViewById(R.id.nowLocation);

        historyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入历史列表
                Intent intent = new Intent(activity, History.class);
                startActivity(intent);
            }
        });

        samples = new ArrayList<String>();
        trimmedSamples = new ArrayList<String>();

        //设置点击事件处理
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startTest();
            }
        });
        // Puts the needle at its rest angle of -15 degrees, then starts a measurement and the
        // location lookup as soon as the view is built.
        rotateNeedle(-15);
        startTest();
        startLocation();
    }

    public void clearSamples(){
        if(samples.size() > 0){
            samples.clear();
        }
        if(trimmedSamples.size() > 0){
            trimmedSamples.clear();
        }
    }

    /**
     * Begins a fresh run. It clears old readings, resets the tick count and creates a new recorder
     * that writes to temp.amr. The tick loop starts only if start() reports success. A missing
     * file or a failed start shows one message, and a thrown exception shows another.
     */
    public void startRecording(){
        clearSamples();
        tickCount = 0;
        recorder = new SoundRecorder();
        String filename = "temp.amr";
        File file = SoundFiles.createFile(filename);
        if(file != null){
            try{
                recorder.setOutputFile(file);
                boolean success = recorder.start();
                if(success){
                    scheduleTick();
                }else{
                    Toast.makeText(activity,R.string.startRecordfailed,Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                Toast.makeText(activity,R.string.recordQuanxian,Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }else{
            Toast.makeText(activity,R.string.recordFailed,Toast.LENGTH_SHORT).show();
        }
    }

    public void startLocation(){
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                double lat = location.getLatitude();
                double lng = location.getLongitude();
                String latNow = String.valueOf(lat);
                String lngNow = "," + String.valueOf(lng);
                // Sends the fix as "lat,lng", so a fix at 31.2, 121.5 gives location=31.2,121.5,
                // and asks for JSON output.
                requestUrl = "http://api.map.baidu.com/geocoder/v2/?callback=renderReverse&location=" + latNow + lngNow + "&output=json&pois=0&ak=YOUR_BAIDU_AK&mcode=YOUR_BAIDU_MCODE";
                requester = HttpClient.getInstance();
                requester.get(requestUrl, new HttpClient.ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        // The address is cut out of the raw response text. After the key it skips
                        // the closing quote and colon, takes the quoted value up to its closing
                        // quote, then strips the quotes, so "formatted_address":"X", yields X.
                        // A response without the key leaves the address as it was.
                        int start = result.indexOf("formatted_address");
                        if (start < 0) return;
                        int end = result.indexOf("\"", start + "formatted_address".length() + 3) + 1;
                        address = result.substring(start + "formatted_address".length() + 2, end);
                        address = address.substring(1,address.length()-1);
                        locationText.setText(address);
                    }
                });
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        };
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // Asks for the best enabled provider for coarse, low-power fixes without altitude or
        // bearing, allowing providers that may cost money.
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        String provider = locationManager.getBestProvider(criteria,true);
        // no enabled provider
        if(provider == null){
            return;
        }
        Log.i("location1",provider);
        Location location = locationManager.getLastKnownLocation(provider);
        // Updates are requested only when fine or coarse location permission is granted. They come
        // at most once a minute and only after moving 1000 m, and each one sends a new address
        // request.
        if(ActivityCompat.checkSelfPermission(activity,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED||(ActivityCompat.checkSelfPermission(activity,Manifest.permission.ACCESS_COARSE_LOCATION)) == PackageManager.PERMISSION_GRANTED){
            locationManager.requestLocationUpdates(provider,60000,1000,locationListener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //加载分贝测试界面

        View view = inflater.inflate(R.layout.tab1,null);
        activity = (MainActivity) getActivity();
        random = new Random();
        bindViews(view);

        return view;
    }

    /**
     * Parses each reading and returns the largest as text. The list must not be empty, since
     * get(0) throws on an empty list. Float text round-trips through parseFloat and valueOf, so
     * the result equals a stored string, and saveRecord can remove it by equality.
     */
    public String findMax(ArrayList<String> samples){
        float max = Float.parseFloat(samples.get(0));
        for(int i = 1;i<samples.size();i++){
            if (Float.parseFloat(samples.get(i)) > max){
                max = Float.parseFloat(samples.get(i));
            }
        }
        return  String.valueOf(max);
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The button stays disabled while a test runs, so a second start cannot be triggered. stopTest
     * enables it again.
     */
    public void startTest(){
        startRecording();
        startButton.setText(R.string.inTest);
        startButton.setEnabled(false);
    }

    public void rotateNeedle(float angle){
            needleView.setImageBitmap(null);
            needleBitmap = ((BitmapDrawable) ContextCompat.getDrawable(activity,R.mipmap.ic_needle)).getBitmap();
            needleView.setImageBitmap(needleBitmap);
            // Turns the needle about the image centre from the previous angle to the new one. The
            // 200 ms duration matches the tick interval, and setFillAfter keeps the needle at the
            // final angle once the animation ends.
            needleAnimation = new RotateAnimation(currentAngle,angle,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
            needleAnimation.setFillAfter(true);
            needleAnimation.setDuration(200);
            needleView.setAnimation(needleAnimation);
            needleAnimation.startNow();
            needleAnimation = null;
            needleBitmap = null;
            currentAngle = angle;
    }
    public void saveRecord(){
        // Works on a copy, so the trimming below leaves samples itself unchanged.
        for (int i = 0; i < samples.size(); i++) {
            trimmedSamples.add(samples.get(i));
        }
        // Removes one occurrence of the highest reading and one of the lowest, then averages the
        // rest: 50, 60, 70 gives 60. A run with fewer than three readings saves nothing.
        if (trimmedSamples.size() > 2){
            String max = findMax(trimmedSamples);
            String min = findMin(trimmedSamples);
            // remove(Object) drops only the first equal string, so when the highest reading occurs
            // twice, the second copy stays in the average.
            trimmedSamples.remove(max);
            trimmedSamples.remove(min);
            float sum = 0f;
            for (int j = 0; j < trimmedSamples.size(); j++){
                sum = sum + Float.parseFloat(trimmedSamples.get(j));
            }
            try {
                recordStore = new SoundInfoDao(activity);
                String sDB = String.valueOf(sum / trimmedSamples.size());
                String currentDate = currentTimeString();
                // Falls back to a "location failed" text when no geocoding result has arrived
                // before the run ends.
                String sLocation = address != null?address:getString(R.string.getLocationFailed);
                boolean isOk =  recordStore.insert(sLocation,sDB,currentDate);
                Toast.makeText(activity, isOk?R.string.recordSaved:R.string.recordFailed,Toast.LENGTH_SHORT).show();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public String currentTimeString(){
        // Colons separate the date fields as well as the time fields.
        SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
        return format.format(new Date(System.currentTimeMillis()));
    }
    /**
     * Ends a run: the recorder is discarded, pending ticks are removed so the loop stops, the
     * needle returns to -15 degrees and the button becomes usable again.
     */
    public void stopTest(){
        recorder.discard();
        tickHandler.removeMessages(4097);
        rotateNeedle(-15);
        startButton.setText(R.string.beginesting);
        startButton.setEnabled(true);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public String findMin(ArrayList<String> samples){
        float min = Float.parseFloat(samples.get(0));
        for(int i= 1; i<samples.size();i++){
            if(Float.parseFloat(samples.get(i)) < min){
                min = Float.parseFloat(samples.get(i));
            }
        }
        return String.valueOf(min);
    }

    @Override
    public void onClick(View v) {

    }
    //根据当前振幅级别在对应位子显示
    public void updateLevel(float db) {
        // Casting truncates the value, so 72.9 dB is shown as "72 dB".
        int i = (int) db;
        DecimalFormat decimalFormat = new DecimalFormat("");
        String nowDb = decimalFormat.format(i) + " dB";
        volumeText.setText(nowDb);
        // Each band is open below and closed above, except the last, which stops below 120.
        // Readings of 10 dB or less, or 120 dB or more, leave the previous text and colour
        // unchanged.
        if (db <= 20f && db > 10f) {
            levelInfoText.setText(R.string.info1);
            volumeText.setTextColor(Color.rgb(34, 139, 34));
        } else if (db > 20f && db <= 40f) {
            levelInfoText.setText(R.string.info2);
            volumeText.setTextColor(Color.rgb(34, 139, 34));
        } else if (db > 40f && db <= 60f) {
            levelInfoText.setText(R.string.info3);
            volumeText.setTextColor(Color.rgb(124, 252, 0));
        } else if (db > 60f && db <= 70f) {
            levelInfoText.setText(R.string.info4);
            volumeText.setTextColor(Color.rgb(173, 255, 47));
        } else if (db > 70f && db <= 90f) {
            levelInfoText.setText(R.string.info5);
            volumeText.setTextColor(Color.rgb(255, 165, 0));
        } else if (db > 90f && db <= 100f) {
            levelInfoText.setText(R.string.info6);
            volumeText.setTextColor(Color.rgb(255, 0, 0));
        } else if (db > 100f && db < 120f) {
            levelInfoText.setText(R.string.info7);
            volumeText.setTextColor(Color.rgb(128, 0, 0));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops the measurement. onStop calls stopTest as well, so both steps
        // of a normal shutdown end the run.
        stopTest();
    }

    @Override
    public void onStop() {
        stopTest();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Removes the listener registered in startLocation, so location fixes stop once the view
        // is gone.
        locationManager.removeUpdates(locationListener);
        super.onDestroyView();
    }
}
