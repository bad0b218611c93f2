/*
 * Lets the user pick a company or department by typing its name. Each text change queries the
 * department DAO by name, puts the current user's company first if its name contains the text, and
 * shows the results as "name[user count]" rows. Tapping a row sends the chosen unit id, department
 * id and name as a local broadcast and closes the screen. The adapter compares each row with the
 * unitid and deptid from the launching intent to set its checked state. Each recycled row view
 * owns one click listener, which getView points at the node that row currently shows.
 */
package com.nd.android.u.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.common.ApplicationVariable;
import com.nd.android.u.cloud.bean.OapDepart;
import com.nd.android.u.contact.R;
import com.nd.android.u.contact.activity.base.PhotoScreenUnitHeaderActivity;
import com.nd.android.u.contact.dao.OapDepartDao;
import com.nd.android.u.contact.db.ContactDaoFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索部门页面
 */
public class SearchDepartActivity extends PhotoScreenUnitHeaderActivity
{
    protected static final String TAG = "SearchDepartActivity";
    private ListView listView;

    // 当前选中的公司或部门id
    private int unitid, deptid;
    /**
     * Holds the current result nodes; on every text change the whole list is replaced, never
     * appended to.
     */
    private SearchDepartAdapter mSearchDepartAdapter;

    /**
     * Shown only when neither a department nor the company matches the text; the text is formatted
     * into its message.
     */
    private TextView tvNoSearchResult;

    /**
     * Views and listeners are set up and the title is swapped for the search box before the base
     * class's creation runs, and the base result is returned.
     */
    @Override
    protected final boolean _onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.search_depart);
        initComponent();
        initEvent();
        // The field's current value, 0 on a fresh instance, is the fallback, so a missing extra
        // gives 0, which the company row treats as "company selected".
        unitid = getIntent().getIntExtra("unitid", unitid);
        deptid = getIntent().getIntExtra("deptid", deptid);
        titleText.setVisibility(View.GONE);
        searchEdit.setVisibility(View.VISIBLE);
        return super._onCreate(savedInstanceState);
    }

    @Override
    protected final void initComponent()
    {
        super.initComponent();
        listView = (ListView)findViewById(R.id.search_depart_listview);
        mSearchDepartAdapter = new SearchDepartAdapter(this);
        // The adapter starts with a null list, so no rows show until text is typed.
        listView.setAdapter(mSearchDepartAdapter);
        tvNoSearchResult = (TextView)findViewById(R.id.tvNoSearchResult);
    };

    @Override
    protected final void initEvent()
    {
        super.initEvent();
        searchEdit.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Empty text sets the list to null, which getCount turns into zero rows.
                if(s == null || "".equals(s.toString()))
                {
                    mSearchDepartAdapter.setList(null);
                }
                else
                {
                    List<SearchDepartNode> nodeList = new ArrayList<SearchDepartNode>();
                    List<OapDepart> list = ContactDaoFactory.getImpl(OapDepartDao.class)
                                    .searchDepartByName(s.toString());
                    // 将公司节点加进来匹配
                    if(ApplicationVariable.INSTANCE.getCurrentUser() != null
                                    && ApplicationVariable.INSTANCE.getCurrentUser().getUnitname().contains(s.toString()))
                    {
                        // The company node is added before any department node, so when it matches
                        // it is always the first row: with unit name "abc group" and text "abc",
                        // the company leads the results.
                        nodeList.add(new SearchDepartNode(ApplicationVariable.INSTANCE.getCurrentUser().getUnitid(),
                                        ApplicationVariable.INSTANCE.getCurrentUser().getUnitname()));
                    }
                    // 部门和公司都无匹配结果时显示提示
                    if(list.size() == 0 && nodeList.size() == 0)
                    {
                        tvNoSearchResult.setVisibility(View.VISIBLE);
                        tvNoSearchResult.setText(String.format(getString(R.string.noresult_unit_search), s.toString()));

                    }
                    else
                    {
                        tvNoSearchResult.setVisibility(View.GONE);
                    }
                    for (OapDepart od : list)
                    {
                        nodeList.add(new SearchDepartNode(od));
                    }
                    mSearchDepartAdapter.setList(nodeList);
                }
                // Notify runs on both branches, so clearing the text also empties the visible
                // list.
                mSearchDepartAdapter.notifyDataSetChanged();
            }
        });
    };

    /**
     * Wraps either a department (type 0, mdepart set) or the current company (type 1, munitid and
     * munitName set); the fields of the other kind stay at their defaults.
     */
    class SearchDepartNode
    {

        OapDepart mdepart;

        int munitid;

        String munitName;

        // 0:depart,1:unit
        int type;

        public SearchDepartNode(int _unitid, String unitName)
        {
            type = 1;
            munitName = unitName;
            munitid = _unitid;
        }

        public SearchDepartNode(OapDepart depart)
        {
            type = 0;
            mdepart = depart;
        }

        /**
         * Returns an empty string when the field for the node's type is null or the type is
         * neither 0 nor 1, so a row label never reads "null".
         */
        public String getNodeName()
        {
            switch (type)
            {
                case 0:
                {
                    if(mdepart != null)
                    {
                        return mdepart.getDeptname();
                    }
                    break;
                }
                case 1:
                {
                    if(munitName != null)
                    {
                        return munitName;
                    }
                    break;
                }
            }
            return "";
        }
    }

    class SearchDepartAdapter extends BaseAdapter
    {
        private List<SearchDepartNode> mList;

        protected Context mContext;

        public void setList(List<SearchDepartNode> list)
        {
            this.mList = list;
        }

        public SearchDepartAdapter(Context context)
        {
            mContext = context;
        }

        @Override
        public int getCount()
        {
            // A null list counts as empty, which is the state at start and after the search text
            // is cleared.
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mList == null ? null : mList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        };

        /*
         * 保存item类的相关数据
         */
        class Holder
        {
            TextView unitNameText;

            CheckBox checkbox;

            MyOnClickListener mOnCheckedChangeListener;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new row view gets its holder and its own click listener once; later reuses keep
            // both and only rebind the data.
            if(convertView == null)
            {
                Holder holder = new Holder();
                LayoutInflater inflate = LayoutInflater.from(mContext);
                convertView = inflate.inflate(R.layout.singleselect_unit_item,
                                null);
                holder.unitNameText = (TextView)convertView
                                .findViewById(R.id.singleselect_unit_item_name);
                holder.checkbox = (CheckBox)convertView
                                .findViewById(R.id.singleselect_unit_item_checkbox);
                // The checkbox is hidden on every row, but its checked state is still set below
                // from the launch extras.
                holder.checkbox.setVisibility(View.GONE);
                holder.mOnCheckedChangeListener = new MyOnClickListener();
                convertView
                                .setOnClickListener(holder.mOnCheckedChangeListener);
                convertView.setTag(holder);
            }
            Holder holder = (Holder)convertView.getTag();
            SearchDepartNode node = mList.get(position);
            if(node != null)
            {
                // 点选部门
                if(node.type == 0)
                {
                    if(node.mdepart != null)
                    {
                        // A department row is checked when its id equals the deptid from the
                        // launching intent; for example deptid 7 checks only the department with
                        // id 7.
                        if(deptid == node.mdepart.getDeptid())
                        {
                            holder.checkbox.setChecked(true);
                        }
                        else
                        {
                            holder.checkbox.setChecked(false);
                        }
                    }
                    else
                    {
                        holder.checkbox.setChecked(false);
                    }
                }
                // 点选公司
                else
                {
                    // The company row is checked when no unit was passed (unitid 0), or when the
                    // passed unit is the current user's and no department was passed: unitid 5,
                    // deptid 0 with user unit 5 checks it, while deptid 7 leaves it unchecked.
                    if(unitid == 0
                                    || (ApplicationVariable.INSTANCE
                                                    .getCurrentUser() != null
                                                    && unitid == ApplicationVariable.INSTANCE
                                                                    .getCurrentUser()
                                                                    .getUnitid() && deptid == 0))
                    {
                        holder.checkbox.setChecked(true);
                    }
                    else
                    {
                        holder.checkbox.setChecked(false);
                    }
                }
                // Company nodes carry no department bean, so their count stays 0: a department
                // "dev" with 12 users reads "dev[12]", the company reads "name[0]".
                int count = 0;
                if(node.mdepart != null)
                {
                    count = node.mdepart.getNodeUsercount();
                }
                holder.unitNameText.setText(node.getNodeName() + "[" + count + "]");

                // Points the row's single listener at this node, so a tap on a recycled view acts
                // on the node now shown, not the one the view was built for.
                holder.mOnCheckedChangeListener.setTreeNode(node);
            }
            return convertView;
        }
    }

    /*
     * 列表项点击事件
     */
    class MyOnClickListener implements View.OnClickListener
    {
        SearchDepartNode mtreeNode;

        public void setTreeNode(SearchDepartNode treeNode)
        {
            this.mtreeNode = treeNode;
        }

        @Override
        public void onClick(View v)
        {
            // Sent through LocalBroadcastManager with this action string, so only receivers
            // registered locally in this process for that action get the selection.
            Intent intent = new Intent(
                            "com.nd.android.u.cloud.ui.dialog.PhotoScreenDialog");
            Bundle extras = new Bundle();
            if(mtreeNode.type == 0)
            {
                // A department node without its bean returns without broadcasting or closing the
                // screen.
                if(mtreeNode.mdepart == null)
                    return;
                extras.putInt("unitid", mtreeNode.mdepart.getUnitid());
                extras.putInt("departid", mtreeNode.mdepart.getDeptid());
                extras.putString("nodename", mtreeNode.getNodeName());
            }
            else
            {
                // Choosing the company sends departid 0, the same value this screen reads as "no
                // department" when setting the checked state.
                extras.putInt("unitid", mtreeNode.munitid);
                extras.putInt("departid", 0);
                extras.putString("nodename", mtreeNode.getNodeName());
            }
            intent.putExtras(extras);
            LocalBroadcastManager.getInstance(SearchDepartActivity.this).sendBroadcast(intent);
            finish();
        }
    }
}
