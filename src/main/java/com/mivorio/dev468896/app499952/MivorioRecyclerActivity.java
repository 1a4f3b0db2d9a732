/*
 * An abstract activity that builds a RecyclerView from settings supplied by subclasses. onCreate
 * chooses a layout manager by layout mode (1 fixed columns, 2 adaptive grid, 0 list) and adds the
 * matching item decoration. It then attaches the adapter from createAdapter and completes setup
 * unless that is deferred. When returning from another activity with transitions enabled, the
 * enter transition is postponed until the list is about to draw.
 */
package com.mivorio.dev468896.app499952;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

public abstract class MivorioRecyclerActivity extends MivorioActivity
{
    protected RecyclerView recyclerView;
    private RecyclerView.Adapter<?> adapter;
    private RecyclerView.LayoutManager layoutManager;

    protected abstract int getLayoutMode();
    protected abstract int getColumnCount();
    protected abstract int getAdaptiveMinWidth();
    protected abstract int getAdaptiveMaxWidth();
    protected abstract int getAdaptiveColumnCount();
    protected abstract float getAdaptiveItemSpacing();
    protected abstract float getAdaptiveItemScale();
    protected abstract boolean isAdaptiveStretch();
    protected abstract int getDecorationType();
    protected abstract float getDecorationSpacing();
    protected abstract RecyclerView.Adapter<?> createAdapter();


    /**
     * Type 1 adds spacing of the given thickness, type 2 adds grid dividers; any other value adds
     * nothing.
     */
    private static void addDecoration(RecyclerView recyclerView, int decorationType, float separatorThickness)
    {
        if (decorationType == 1)
        {
            recyclerView.addItemDecoration(new GridSpacingDecoration(recyclerView.getContext(), separatorThickness));
        }
        else if (decorationType == 2)
        {
            recyclerView.addItemDecoration(new GridDividerDecoration(recyclerView.getContext()));
        }
    }

    @Override
    public void onActivityReenter(int requestCode, Intent data)
    {
        super.onActivityReenter(requestCode, data);
        if (transitionsEnabled)
        {
            // Postponing keeps the transition from starting before the list has laid out its
            // items; the pre-draw listener below resumes it once.
            supportPostponeEnterTransition();
            recyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
            {
                @Override
                public boolean onPreDraw()
                {
                    // Start the transition once all views have been
                    // measured and laid out
                    recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                    supportStartPostponedEnterTransition();
                    // Returning true lets this frame draw.
                    return true;
                }
            });
        }
    }

    @Override
    public void onBackPressed()
    {
        // Stops any running fling or smooth scroll before the activity goes back.
        if (recyclerView != null)
            recyclerView.stopScroll();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ////////////////////////////////////////
        // INITIALIZE CONTENT VIEWS
        ////////////////////////////////////////

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Tells RecyclerView that adapter changes never change the view's own size, so it does not
        // re-measure itself when items change.
        recyclerView.setHasFixedSize(true);

        // Each branch calls getLayoutMode() again; a value other than 0, 1 or 2 leaves no layout
        // manager and no decoration set.
        if (getLayoutMode() == 1) // fixed number of columns
        {
            layoutManager = new ColumnGridLayoutManager(this, getColumnCount());
            recyclerView.setLayoutManager(layoutManager);
            MivorioRecyclerActivity.addDecoration(recyclerView, getDecorationType(), getDecorationSpacing());
        }
        else if (getLayoutMode() == 2) // adaptive grid
        {
            layoutManager = new AdaptiveGridLayoutManager(this, getAdaptiveMinWidth(), getAdaptiveMaxWidth(),
                    getAdaptiveColumnCount(), getAdaptiveItemSpacing(), getAdaptiveItemScale(), isAdaptiveStretch());
            recyclerView.setLayoutManager(layoutManager);
            MivorioRecyclerActivity.addDecoration(recyclerView, getDecorationType(), getDecorationSpacing());
        }
        else if (getLayoutMode() == 0) // list
        {
            layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            // A local cast that shadows the field, used to read the orientation for the divider;
            // in list mode only type 2 adds a decoration and the spacing value is unused.
            LinearLayoutManager layoutManager = (LinearLayoutManager)this.layoutManager;
            int decorationType = getDecorationType();
            if (decorationType == 2) // divider
            {
                DividerItemDecoration dividerDecorator = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
                recyclerView.addItemDecoration(dividerDecorator);
            }
        }

        adapter = createAdapter();
        recyclerView.setAdapter(adapter);

        // completeSetup runs when shouldDeferSetup returns false, or when setupPending is already
        // set.
        if (shouldDeferSetup(this) == false || setupPending)
            completeSetup();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

}
