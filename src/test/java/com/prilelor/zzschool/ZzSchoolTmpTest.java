package com.prilelor.zzschool;

// TEMPORARY (school helper's run check; deleted before the report).

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.prilelor.R;
import com.prilelor.constants.Constants;
import com.prilelor.http.HttpApiService;
import com.prilelor.http.HttpManage;
import com.prilelor.model.dto.LoginBean;
import com.prilelor.model.dto.UserBean;
import com.prilelor.model.dto.UserLoginBean;
import com.prilelor.testing.AppTestRunner;
import com.prilelor.testing.Ui;
import com.prilelor.ui.activity.AuthorActivity;
import com.prilelor.utils.data.Preferences;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.tormevel.ui.widget.adapter.HolderAdapter;
import rx.Observable;

@RunWith(AppTestRunner.class)
public class ZzSchoolTmpTest {

    static void login() {
        LoginBean b = new LoginBean();
        b.setAccountName("13800000001");
        b.setPassword("123456");
        b.setType("0");
        AtomicReference<Object> next = new AtomicReference<>();
        ((Observable<Object>) HttpManage.request(HttpApiService.class, "userLogin", new Class<?>[]{LoginBean.class}, new Object[]{b}))
                .subscribe(next::set, Throwable::printStackTrace);
        Ui.until(() -> next.get() != null);
        UserLoginBean r = (UserLoginBean) next.get();
        Preferences.Companion.getInstance().putString2("token", r.getToken());
        Preferences.Companion.getInstance().putString2("login_user", r.getUserId());
        UserBean u = new UserBean();
        u.id = r.getUserId();
        Constants.Companion.setCURRENT_USER(u);
        Preferences.Companion.getInstance().saveUser(u);
    }

    @SuppressWarnings("unchecked")
    static void tapRow(RecyclerView list, int index) {
        HolderAdapter<Object> a = (HolderAdapter<Object>) list.getAdapter();
        a.itemClickListener.onItemClick(null, a.getData().get(index), index);
    }

    @Test
    public void verifySchool() {
        login();
        AuthorActivity a = Robolectric.buildActivity(AuthorActivity.class, new Intent()).setup().visible().get();
        TextView area = a.findViewById(R.id.mAreaText), school = a.findViewById(R.id.mSchoolText);
        Ui.until(() -> "滨江学院".contentEquals(school.getText()));
        assertEquals("浙江省杭州市", area.getText().toString());

        a.findViewById(R.id.areaSelect).performClick();
        RecyclerView list = a.areaPopupWindow.getContentView().findViewById(R.id.popup_list);
        Ui.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        tapRow(list, 0);
        Ui.until(() -> list.getAdapter() != null && ((HolderAdapter<?>) list.getAdapter()).getData().get(0) instanceof com.prilelor.model.dto.CityDto
                && ((com.prilelor.model.dto.CityDto) ((HolderAdapter<?>) list.getAdapter()).getData().get(0)).getProvinceId() > 0);
        tapRow(list, 0);
        assertFalse(a.areaPopupWindow.isShowing());
        assertEquals("浙江省杭州市", area.getText().toString());
        assertEquals("", school.getText().toString());
        assertEquals("11", a.getSelectedCityId());

        a.findViewById(R.id.schoolSelect).performClick();
        RecyclerView list2 = a.schoolPopupWindow.getContentView().findViewById(R.id.popup_list);
        Ui.until(() -> list2.getAdapter() != null && list2.getAdapter().getItemCount() == 2);
        int idx = -1;
        for (int i = 0; i < 2; i++) if ("临湖职业技术学院".equals(((com.prilelor.model.dto.SchoolDto) ((HolderAdapter<?>) list2.getAdapter()).getData().get(i)).getName())) idx = i;
        tapRow(list2, idx);
        assertEquals("临湖职业技术学院", school.getText().toString());
        assertEquals("2", a.getSelectedSchoolId());

        a.findViewById(R.id.sure).performClick();
        Ui.until(a::isFinishing);
        assertEquals(Integer.valueOf(2), Integer.valueOf(Constants.Companion.getCURRENT_USER().schoolId));
        assertEquals("临湖职业技术学院", Preferences.Companion.getInstance().getUser().school);
        assertEquals(2, Preferences.Companion.getInstance().getUser().schoolId);
    }
}
