/*
 * Lets the user search for a city and pick one from the results. onCreate finds the weather task
 * among the manager's subscription tasks, pre-fills the box and wires the button, the keyboard's
 * search key and the result list. searchCity sends the typed text through NetService, and the
 * reply comes back to onCityCallback, which refills the cities list behind the adapter. A tap on a
 * result goes to saveCity, which edits the task in place, fires the change and closes the screen.
 * The task field is shared by every step after onCreate, so it must be found before any view is
 * wired.
 */
package com.torsazo.wenwen.ui.subscription;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torsazo.cmww2.R;
import com.torsazo.wenwen.core.entity.WeatherCityResult;
import com.torsazo.wenwen.core.entity.be.ParamItem;
import com.torsazo.wenwen.core.entity.sub.SubscriptionItem;
import com.torsazo.wenwen.core.entity.sub.SubscriptionTask;
import com.torsazo.wenwen.core.event.Event;
import com.torsazo.wenwen.core.event.EventCenter;
import com.torsazo.wenwen.core.event.EventParam;
import com.torsazo.wenwen.core.manager.Callback;
import com.torsazo.wenwen.core.manager.CallbackResult;
import com.torsazo.wenwen.core.manager.SubscriptionManager;
import com.torsazo.wenwen.core.net.NetService;
import com.torsazo.wenwen.core.util.JSONUtil;
import com.torsazo.wenwen.core.util.StringUtil;
import com.torsazo.wenwen.ui.WenWenActvitity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the city of the "public.weather" subscription. The typed text is looked up with the city
 * search, and the picked name is stored as the "city" param of the task's item. Like the other
 * subscription screens it fires event "10003" with the whole task; the change reaches the server
 * when SubscriptionActivity closes.
 */
public class WeatherCityActivity extends WenWenActvitity {
    /**
     * Key of the param in the task's first item that holds the city, both when read and when
     * written.
     */
    private static final String CITY_KEY = "city";

    private EditText cityEditText;
    private Button searchButton;
    private ListView cityListView;
    private ArrayAdapter<String> adapter;
    /**
     * The adapter is built on this same list object, so results are refilled in place and followed
     * by notifyDataSetChanged; assigning a new list would leave the adapter showing the old one.
     */
    private List<String> cities = new ArrayList<String>();
    private SubscriptionTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_weather_city);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        List<SubscriptionTask> tasks = SubscriptionManager.getInstance().getSubscription().tasks;
        // The loop does not break, so if several tasks share the name, the last one is kept.
        for (SubscriptionTask task : tasks) {
            if (task.name.equals("public.weather")) {
                this.task = task;
            }
        }

        cityEditText = (EditText) findViewById(R.id.city_edittext);
        searchButton = (Button) findViewById(R.id.search_button);
        cityListView = (ListView) findViewById(R.id.city_listview);

        // The city picked before is shown in the search box.
        cityEditText.setText(getCurrentCity());

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cities);
        cityListView.setAdapter(adapter);
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                saveCity(cities.get(position));
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchCity();
            }
        });
        cityEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a lookup; returning false for other
                // actions leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchCity();
                    return true;
                }
                return false;
            }
        });
    }

    private void searchCity() {
        String text = cityEditText.getText().toString().trim();
        // Text that is only spaces trims to "" and sends no request, so the list keeps its current
        // rows.
        if (!StringUtil.notNullOrEmpty(text)) {
            return;
        }
        // The string must match the name of the public method onCityCallback.
        Callback callback = new Callback(this, "onCityCallback");
        new NetService(callback).getCityResponse(text);
    }

    public void onCityCallback(CallbackResult callbackResult) {
        // Cleared before the status check, so a failed lookup shows an empty list with the toast
        // rather than the previous results.
        cities.clear();
        if (callbackResult.getStatus() == CallbackResult.Status.SUCCESS) {
            WeatherCityResult result = JSONUtil.objectFromJSONString(
                    callbackResult.getResult().toString(), WeatherCityResult.class);
            // A reply that does not parse into WeatherCityResult gives null and leaves the list
            // empty.
            if (result != null) {
                cities.addAll(result.result);
            }
        } else {
            Toast.makeText(this, R.string.failed_link_to_net, Toast.LENGTH_SHORT).show();
        }
        // Runs on both the success and failure paths so the list view always matches the cleared
        // or refilled list.
        adapter.notifyDataSetChanged();
    }

    /**
     * The city is the "city" param of the task's first item; empty when none was picked yet.
     */
    private String getCurrentCity() {
        // Only the first item is consulted, matching saveCity, which writes only there.
        if (task.items.size() > 0) {
            for (ParamItem param : task.items.get(0).params) {
                if (param.key.equals(CITY_KEY)) {
                    return param.value;
                }
            }
        }
        return "";
    }

    /**
     * Replaces the "city" param of the first item (ParamItem equality is by key), adding an
     * active item when the task has none, then fires the change and closes.
     */
    private void saveCity(String city) {
        if (task.items.size() == 0) {
            SubscriptionItem item = new SubscriptionItem();
            // A newly created item is marked active so the picked city takes effect.
            item.active = true;
            task.items.add(item);
        }
        List<ParamItem> params = task.items.get(0).params;
        ParamItem cityParam = new ParamItem(CITY_KEY, city);
        // Removing first keeps a single city entry: params [city=Beijing, x=1] become [x=1,
        // city=Shanghai], with the new entry moved to the end.
        params.remove(cityParam);
        params.add(cityParam);

        Event event = new Event(Event.EventID.SUBSCRIPTION_MODIFY);
        // The whole task is sent with the event, not just the city param.
        EventParam eventParam = new EventParam(this, task);
        EventCenter.triggerEvent(event, eventParam);

        Toast.makeText(this, city, Toast.LENGTH_SHORT).show();
        // The screen closes only after the event has been fired, so listeners see the change
        // first.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(WeatherCityActivity.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(WeatherCityActivity.class.getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // The superclass result is still returned after the home press has been handled as a back
        // press.
        return super.onOptionsItemSelected(item);
    }
}
